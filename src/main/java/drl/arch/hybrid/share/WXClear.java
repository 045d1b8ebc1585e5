/*
 * Process-wide registry that delivers pay and share result codes to ClearListener instances.
 * getInstance lazily creates the single WXClearImpl. Each post method schedules delivery on
 * Lite.task, which loops over a copy of the list, so listeners may add or remove themselves while
 * being called.
 */
package drl.arch.hybrid.share;

import java.util.ArrayList;
import java.util.List;

import org.prisavex.framework.Lite;

/**
 * 向监听者分发微信支付、分享的结果
 */

public abstract class WXClear {

	private static WXClear instance;

	public static final WXClear getInstance() {
		if (instance == null) {
			instance = new WXClearImpl();
		}
		return instance;
	}

	protected List<ClearListener> clearListenerList = new ArrayList<ClearListener>();

	public void addClearListener(ClearListener clearListener) {
		// No duplicate check: a listener added twice is called twice, and remove drops only one
		// occurrence.
		this.clearListenerList.add(clearListener);
	}

	public void remove(ClearListener clearListener) {
		this.clearListenerList.remove(clearListener);
	}

	public void clear() {
		this.clearListenerList.clear();
	}
	public abstract void postPayClear(final int postCode) ;

	public abstract void postShareClear(final int postCode);

	private static final class WXClearImpl extends WXClear {

		private WXClearImpl() {

		}

		@Override
		public void postShareClear(final int postCode) {
			// When Lite.task is null, the code is dropped and no listener is called.
			if (Lite.task != null) {
				Lite.task.post(new Runnable() {

					@Override
					public void run() {
						// Copied when the task runs, so listeners added after posting but before
						// the run are still included.
						List<ClearListener> list = new ArrayList<ClearListener>(clearListenerList);
						try {
							for (ClearListener clearListener : list) {
								clearListener.onShareClear(postCode);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}

		@Override
		public void postPayClear(final int postCode) {
			if (Lite.task != null) {
				Lite.task.post(new Runnable() {

					@Override
					public void run() {
						List<ClearListener> list = new ArrayList<ClearListener>(clearListenerList);
						try {
							for (ClearListener clearListener : list) {
								clearListener.onPayClear(postCode);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
	}

}
