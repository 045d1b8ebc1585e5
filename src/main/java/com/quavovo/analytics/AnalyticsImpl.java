/*
 * Stores each analytics event as a JSON row in VEventTable before any upload, then sends rows
 * through SimpleReportImpl and deletes only those whose upload reported success. Error-level and
 * lesson events are sent alone at once. Other events wait until the cache holds getReportCount
 * rows and then go out as one batch on the Lite.task queue. The reportTaskMake flag, shared by
 * reportEvent, the batch runnable and FirstTask, stops a second batch from being scheduled while
 * one is pending. When the singleton is created, pushEventFirst queues FirstTask to drain leftover
 * rows.
 */
package com.quavovo.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralberen.CoreKit;
import com.ralberen.common.util.sys.NetworkUtil;
import com.ralberen.kernel.logger.LogEventBody;
import com.ralberen.kernel.logger.LogEventCompat;
import com.ralberen.kernel.logger.LogEventRequest;
import com.ralberen.kernel.util.L;
import com.quavovo.analytics.dao.VEventTable;
import com.quavovo.analytics.report.ReportTask;
import com.quavovo.analytics.report.impl.SimpleReportImpl;

import java.util.ArrayList;
import java.util.List;

import org.prisavex.framework.Lite;
import org.prisavex.framework.util.StringCompat;

class AnalyticsImpl extends Analytics {
	/**
	 * Written as the type of every stored row and used as the filter when reading rows back, so
	 * the batch path uploads only rows carrying this value.
	 */
	private final int REPORT_VERSION = 202103;
	private VEventTable table ;

    /**
     * constructor
     *
     * @param context Context
     */
    protected AnalyticsImpl(Context context) {
        super(context);
        table = VEventTable.getInstance();
    }

    @Override
    public void pushJobService() {
        AnalyticsTask task = new AnalyticsTask(this);
        // Without a Lite.task queue, the task runs on a thread of its own.
        if(Lite.task !=null){
            Lite.task.post(task);
        }else{
            task.start();
        }

    }

    protected void pushJobImpl(){

        // startReport and endReport always come as a pair, even when reporting is switched off or
        // pushEvent throws, because that exception is swallowed.
        if(getAnalyticsListener()!=null){
            getAnalyticsListener().startReport();
        }
        if(SWITCH_OFF){
            if(getAnalyticsListener()!=null){
                getAnalyticsListener().endReport();
            }
            return;
        }

        try {
            pushEvent();
        }catch (Exception ignored) {
        }
        if(getAnalyticsListener()!=null){
            getAnalyticsListener().endReport();
        }

    }


    /**
     * Returns true only when the network is connected and at least one row was uploaded and
     * deleted. The threshold 0 lets a single matching row trigger a batch.
     */
    boolean pushEvent(){
        L.i(TAG, "pushEvent-->+");
        if(SWITCH_OFF){
            L.i(TAG, StringCompat.string("pushEvent--Switch:",SWITCH_OFF));
            L.i(TAG, "pushEvent-->-");
            return Boolean.FALSE;
        }
        boolean result = Boolean.FALSE;
        if(NetworkUtil.isNetworkConnected(CoreKit.getContext())) {
            result = pushCacheAllEvent(new SimpleReportImpl(),0);
        }
        L.i(TAG, "pushEvent-->-");

        return result;
    }
    /**
     * push cache all
     * @param task ReportTask
     * @param count event count
     */
    private boolean pushCacheAllEvent(final ReportTask task,final int count){
        List<String> deleteKey = new ArrayList<>();
        L.i(TAG, "pushCacheAllEvent->++Count=",table.getCount());
        // Matches rows whose _DATA_TYPE equals REPORT_VERSION. Each call sends one batch of at
        // most getReportCount rows, which is 10 by default.
        List<String> deleteVersionKey = pushCacheEventImpl(task,count,REPORT_VERSION,StringCompat.string("_DATA_TYPE", "="+"?"),new String[]{String.valueOf(REPORT_VERSION)},"=?");
        if(!deleteVersionKey.isEmpty())
            deleteKey.addAll(deleteVersionKey);
        table.deleteItems(deleteKey);
        L.i(TAG, "pushCacheAllEvent->--NewCount=",table.getCount());
        return !deleteKey.isEmpty();
    }

    private List<String> pushCacheEventImpl(final ReportTask task,final int count,final int type,String selection,String[] selectionArgs,final String sortOrder){
        L.i(TAG, "pushCacheEventImpl->Type=",type);
        List<String> deleteKey = new ArrayList<>();
        int reportCount;
        if(table!=null){
            reportCount = table.getCount(selection, selectionArgs);
            // Rows are read only when the matching count exceeds the threshold. With a threshold
            // of 0 one row is enough; with 10, at least 11 are needed.
            if(reportCount>count) {
                List<VEventTable.VEventItem> cacheEvents = table.readList(getReportCount(),type,sortOrder);
                int size =cacheEvents.size();

                L.i(TAG, StringCompat.string("pushCacheEventImpl--->size:",size));
                if(!cacheEvents.isEmpty() &&size > 0) {
                    List<String> merge = mergeRequestEvent(task, type,cacheEvents);
                    if(!merge.isEmpty())
                        deleteKey.addAll(merge);
                }
            }
        }
        L.i(TAG, "pushCacheEventImpl->-");
        return deleteKey;
    }

    private List<String> mergeRequestEvent(final ReportTask reportTask,final int type,final List<VEventTable.VEventItem> events){
        List<String> deleteKey = new ArrayList<>();
        if(!events.isEmpty()){
            LogEventRequest requestBody = new LogEventRequest();
            List<LogEventBody> data = new ArrayList<>();
            for (VEventTable.VEventItem item :events){
                try {
                    LogEventBody eventData= JSON.parseObject(item.body, LogEventBody.class);
                    data.add(eventData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Each id is queued for deletion even if its body fails to parse, so unreadable
                // rows are dropped along with the batch once the upload succeeds.
                deleteKey.add(item.id);
            }
            // If no body parsed, nothing is sent and no row is deleted.
            if (data.isEmpty()) {
                deleteKey.clear();
                return deleteKey;
            }
            requestBody.setData(data);
            // A failed upload clears the list, so the rows stay cached for a later pass.
            if (!reportTask.reportEvent(requestBody)) {
                deleteKey.clear();
            }
        }
        L.i(TAG, "mergeRequestEvent->id size=",deleteKey.size());
        return deleteKey;
    }

	@Override
	public void reportEvent(final LogEventBody eventBody) {
		if(SWITCH_OFF){
			L.i(TAG,StringCompat.string("reportEvent--Switch:",SWITCH_OFF));
			return;
		}
		if(null==eventBody)
			return;
		L.i(TAG, new String[]{"reportEvent->", eventBody.getId()});
		String json = JSONObject.toJSONString(eventBody);
		String dataTime = String.valueOf(eventBody.getTime());
		L.i(TAG,new String[]{"reportEvent-JSON->", json});
		if(null !=table){
			// The event is stored first, together with the bound uid, so it survives being offline
			// or a failed upload.
			table.writeItem(eventBody.getId(), REPORT_VERSION, json, getBindUid() ,dataTime);
		}
		if(!NetworkUtil.isNetAvailable(CoreKit.getContext())){
			return;
		}
		// While a batch upload is pending, new events are only stored.
		if(reportTaskMake){
			return;
		}
		final boolean errEnable = TextUtils.equals(eventBody.getLevel(), "err");
		final boolean lessonEnable = TextUtils.equals(eventBody.getKey(), "lesson");
		// Error-level and lesson events skip batching and are uploaded alone, each as its own
		// request.
		if(errEnable||lessonEnable){
			L.i(TAG, "reportEvent->errEnable=",errEnable," lessonEnable=",lessonEnable);
			Lite.task.post(new Runnable() {
					@Override
					public void run() {
						ReportTask reportTask = new SimpleReportImpl();
						final String deleteKey = eventBody.getId();
						final boolean result = reportTask.reportEvent(LogEventCompat.buildRequest(eventBody));
						L.i(TAG, StringCompat.string("reportEvent--Lesson->Result:", result));
						if(result){
							// Only a successful send removes the row, on the UI thread, and this
							// path also clears reportTaskMake.
							Lite.task.ui(new Runnable() {
								@Override
								public void run() {
									if(null!=table){
										L.i(TAG, StringCompat.string("reportAction->OldCount:",table.getCount()));
										table.deleteItem(deleteKey);
										AnalyticsImpl.this.reportTaskMake = false;
										L.i(TAG, StringCompat.string("reportAction->NewCount:",table.getCount()));
									}
								}
							});
						}
					}
				});
		}else{
			int count = table.getCount();
			// With the default of 10, storing the tenth row sets the flag and posts a batch
			// upload; with 9 rows nothing is sent yet.
			if (count >= getReportCount()) {
				reportTaskMake = true;
				Lite.task.post(new Runnable() {
                        @Override
                        public void run() {
                            /// push the cached events
                            ReportTask reportTask = new SimpleReportImpl();
                            pushCacheAllEvent(reportTask, getReportCount());
							// Cleared after the pass whatever its result, so the next qualifying
							// event can schedule another.
							AnalyticsImpl.this.reportTaskMake = false;
                        }
                    });
			}else{
				reportTaskMake = false;
            }
        }
	}

    @Override
    public void pushEventFirst() {
        L.i(TAG, "-->pushEventFirst");
        checkFirstTask();
    }
	/**
	 * Set when a batch upload is scheduled. It is cleared by the batch runnable, by the
	 * single-event delete step and by FirstTask.
	 */
	boolean reportTaskMake = false;
    void checkFirstTask(){
        L.i(TAG, "-->checkFirstTask");
        if(table!=null) {
            ///if there are cached data,delayed execution
            if (table.getCount() > 0) {

                if (Lite.task != null) {
                    Lite.task.queueTask(new FirstTask(this));
                }
            }else{
                reportTaskMake = false;
            }

        }
    }
}
