package org.pmw.tinylog.writers;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.pmw.tinylog.Configuration;
import org.pmw.tinylog.EnvironmentHelper;
import org.pmw.tinylog.LogEntry;
import org.pmw.tinylog.labelers.CountLabeler;
import org.pmw.tinylog.labelers.Labeler;
import org.pmw.tinylog.policies.Policy;
import org.pmw.tinylog.policies.StartupPolicy;

/**
 * Writer for writing into a rolling log file.
 * 
 * <p>
 * This writer supports the following properties:
 * </p>
 * 
 * <ul>
 * <li><strong>filename</strong> (string): Path and filename of the log file.</li>
 * <li><strong>backups</strong> (integer): Maximum number of log files to keep.</li>
 * <li><strong>buffered</strong> (Boolean): Decides, if log data will be buffered (default: false).</li>
 * <li><strong>label</strong> (labeler): Labeler for file rollings (default: counted label).</li>
 * <li>
 * <strong>policies</strong> (policies): Rolling policies. If none are given, a {@linkplain StartupPolicy start-up
 * policy} is used.
 * </li>
 * </ul>
 * 
 * <p>
 * To prevent data loose on shut-down, this writer registers itself as <em>virtual machine</em> shut-down hook.
 * </p>
 */
@PropertiesSupport(name = "rollingfile", properties = { @Property(name = "filename", type = String.class), @Property(name = "backups", type = int.class), @Property(name = "buffered", optional = true, type = boolean.class),
        @Property(name = "label", optional = true, type = Labeler.class), @Property(name = "policies", optional = true, type = Policy[].class) })
public final class RollingFileWriter implements Writer {

	/* ---------- Constants ---------- */

	private static final int BUFFER_SIZE = 64 * 1024;

	/* ---------- Attributes ---------- */

	private final Object mutex = new Object();
	// Already passed through PathResolver; getFilename reports this value only until init picks
	// the actual file.
	private final String filename;

	// Clamped to at least zero in the constructor, so labelers never receive a negative backup
	// count.
	private final int backups;
	private final boolean buffered;

	// Never null; a CountLabeler is used when none is given.
	private final Labeler labeler;
	// Never empty; null or zero policies become a single StartupPolicy.
	private final List<? extends Policy> policies;

	private File file;
	private OutputStream stream;

	/* ---------- Constructors ---------- */

	/**
	 * Constructor for default settings: Roll after start-up using a counted label. No buffering.
	 * 
	 * @param filename
	 *            Path and filename of the log file
	 * @param backups
	 *            Maximum number of log files to keep
	 */
	public RollingFileWriter(final String filename, final int backups) {
		this(filename, backups, false, (Labeler)null, (Policy[])null);
	}

	/**
	 * Constructor for custom label and default policy (roll after start-up). No buffering.
	 * 
	 * @param filename
	 *            Path and filename of the log file
	 * @param backups
	 *            Maximum number of log files to keep
	 * @param labeler
	 *            Labeler for file rollings
	 */
	public RollingFileWriter(final String filename, final int backups, final Labeler labeler) {
		this(filename, backups, false, labeler, (Policy[])null);
	}

	/**
	 * Constructor
	 * 
	 * @param filename
	 *            Path and filename of the log file
	 * @param backups
	 *            Maximum number of log files to keep
	 * @param labeler
	 *            Labeler for file rollings
	 * @param policies
	 *            Rolling policies or {@code null} for the default policy {@code StartupPolicy}
	 */
	public RollingFileWriter(final String filename, final int backups, final Labeler labeler, final Policy... policies) {
		this(filename, backups, false, labeler, policies);
	}

	/**
	 * Constructor for default settings: Roll after start-up using a counted label.
	 * 
	 * @param filename
	 *            Path and filename of the log file
	 * @param backups
	 *            Maximum number of log files to keep
	 * @param buffered
	 *            Decides, if log data will be buffered
	 */
	public RollingFileWriter(final String filename, final int backups, final boolean buffered) {
		this(filename, backups, buffered, (Labeler)null, (Policy[])null);
	}

	/**
	 * Constructor for custom label and default policy (roll after start-up).
	 * 
	 * @param filename
	 *            Path and filename of the log file
	 * @param backups
	 *            Maximum number of log files to keep
	 * @param buffered
	 *            Decides, if log data will be buffered
	 * @param labeler
	 *            Labeler for file rollings
	 */
	public RollingFileWriter(final String filename, final int backups, final boolean buffered, final Labeler labeler) {
		this(filename, backups, buffered, labeler, (Policy[])null);
	}

	/**
	 * Constructor
	 * 
	 * @param filename
	 *            Path and filename of the log file
	 * @param backups
	 *            Maximum number of log files to keep
	 * @param buffered
	 *            Decides, if log data will be buffered
	 * @param labeler
	 *            Labeler for file rollings or {@code null} for a counted label
	 * @param policies
	 *            Rolling policies or {@code null} for the default policy {@code StartupPolicy}
	 */
	public RollingFileWriter(final String filename, final int backups, final boolean buffered, final Labeler labeler, final Policy... policies) {
		this.filename = PathResolver.resolve(filename);

		this.backups = Math.max(0, backups);
		this.buffered = buffered;

		this.labeler = labeler == null ? new CountLabeler() : labeler;
		this.policies = policies == null || policies.length == 0 ? Arrays.asList(new StartupPolicy()) : Arrays.asList(policies);
	}

	/**
	 * Constructor for default label (counted).
	 * 
	 * @param filename
	 *            Path and filename of the log file
	 * @param backups
	 *            Maximum number of log files to keep
	 * @param buffered
	 *            Decides, if log data will be buffered
	 * @param policies
	 *            Rolling policies or {@code null} for the default policy {@code StartupPolicy}
	 */
	public RollingFileWriter(final String filename, final int backups, final boolean buffered, final Policy... policies) {
		this(filename, backups, buffered, null, policies);
	}

	/**
	 * Constructor for default label (counted). No buffering.
	 * 
	 * @param filename
	 *            Path and filename of the log file
	 * @param backups
	 *            Maximum number of log files to keep
	 * @param policies
	 *            Rolling policies or {@code null} for the default policy {@code StartupPolicy}
	 */
	public RollingFileWriter(final String filename, final int backups, final Policy... policies) {
		this(filename, backups, false, null, policies);
	}

	/* ---------- Rolling ---------- */

	private boolean checkPolicies(final String renderedLogEntry) {
		// Every policy must accept the entry. The first refusal resets all policies, including
		// those already passed, and the caller then rolls the file.
		for (final Policy policy : policies) {
			if (!policy.check(renderedLogEntry)) {
				resetPolicies();
				return false;
			}
		}

		return true;
	}

	private void resetPolicies() {
		for (final Policy policy : policies) {
			policy.reset();
		}
	}

	/* ---------- Other ---------- */

	@Override
	public void close() throws IOException {
		// Requires init to have run, since the stream is only opened there.
		synchronized (mutex) {
			VMShutdownHook.unregister(this);
			stream.close();
		}
	}

	@Override
	public void flush() throws IOException {
		// An unbuffered FileOutputStream writes straight through, so only the buffered stream
		// needs flushing.
		if (buffered) {
			synchronized (mutex) {
				stream.flush();
			}
		}
	}

	/**
	 * Get the path and name of the log file.
	 * 
	 * @return Path and name of the log file
	 */
	public String getFilename() {
		synchronized (mutex) {
			// Before init this is the configured path; afterwards it is the absolute path of the
			// file the labeler chose.
			return file == null ? filename : file.getAbsolutePath();
		}
	}

	/**
	 * Get the configured labeler.
	 * 
	 * @return Configured labeler
	 */
	public Labeler getLabeler() {
		return labeler;
	}

	/**
	 * Get the configured number of backups.
	 * 
	 * @return Maximum number of backups
	 */
	public int getNumberOfBackups() {
		return backups;
	}

	/**
	 * Get the configured policies.
	 * 
	 * @return Rolling policies.
	 */
	public List<? extends Policy> getPolicies() {
		// The list is read-only, but the policies in it stay mutable.
		return Collections.unmodifiableList(policies);
	}

	@Override
	public Set<LogEntryValue> getRequiredLogEntryValues() {
		return EnumSet.of(LogEntryValue.RENDERED_LOG_ENTRY);
	}

	@Override
	public void init(final Configuration configuration) throws IOException {
		File file = new File(filename);

		// Parent directories have to exist before the labeler looks for a file and before the
		// stream is opened.
		EnvironmentHelper.makeDirectories(file);

		// The labeler is initialised before getLogFile and roll are used.
		labeler.init(configuration);
		this.file = labeler.getLogFile(file, backups);

		for (final Policy policy : policies) {
			policy.init(configuration);
		}

		// At start-up the existing file is checked. The first refusal resets all policies, rolls
		// once and stops checking.
		for (final Policy policy : policies) {
			if (!policy.check(this.file)) {
				resetPolicies();
				this.file = labeler.roll(this.file, backups);
				break;
			}
		}

		// Opened in append mode, so a file that every policy accepted keeps its earlier content.
		stream = buffered ? new BufferedOutputStream(new FileOutputStream(this.file, true), BUFFER_SIZE) : new FileOutputStream(this.file, true);
		// Registered only once the stream exists, so the shutdown hook always has an open stream.
		VMShutdownHook.register(this);
	}

	/**
	 * Get whether log data will be buffered.
	 * 
	 * @return Data will be buffered
	 */
	public boolean isBuffered() {
		return buffered;
	}

	@Override
	public void write(final LogEntry logEntry) throws IOException {
		String renderedLogEntry = logEntry.getRenderedLogEntry();
		// Encoded with the platform default charset, outside the lock to keep the critical section
		// short.
		byte[] data = renderedLogEntry.getBytes();

		synchronized (mutex) {
			// The check, the roll and the write share one lock, so no other write can reach the
			// closed stream.
			if (!checkPolicies(renderedLogEntry)) {
				stream.close();
				file = labeler.roll(file, backups);
				// A rolled file is opened without append, so it starts empty.
				stream = buffered ? new BufferedOutputStream(new FileOutputStream(file), BUFFER_SIZE) : new FileOutputStream(file);
			}
			// The entry that triggered the roll is written to the new file.
			stream.write(data);
		}
	}

}
