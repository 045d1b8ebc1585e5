/*
 * A shared whiteboard drawn on a translucent SurfaceView. Local touches become actions on the
 * paint channel and are sent out through a TransactionManager. Remote command packets arrive
 * through onPacketList and become actions on the playback channel, scaled from the sender's
 * surface size to this one. A DrawTask thread takes job strings from a queue and, for each one,
 * repaints every stored action under the view's monitor. The String-argument init must run before
 * touches or packets arrive because it creates the channels and the manager, and surfaceCreated
 * and surfaceDestroyed start and stop the painting.
 */
package com.ralberen.rts.doodle;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ralberen.CoreKit;
import com.ralberen.kernel.account.AccountCompat;
import com.cytetor.core.R;
import com.cytetor.core.util.ColorCompat;
import com.ralberen.kernel.util.L;
import org.prisavex.framework.util.StringCompat;
import com.ralberen.rts.core.LiveControllerChat;
import com.ralberen.rts.core.TransactionManager;
import com.ralberen.rts.core.TransactionObserver;
import com.ralberen.rts.doodle.action.Action;
import com.ralberen.rts.doodle.action.DrawTextAction;
import com.ralberen.rts.doodle.action.LaserPointAction;
import com.evdano.im.packet.Packet;
import com.evdano.im.packet.RtsCmdPacket;
import com.evdano.im.packet.RtsPacket;
import com.evdano.im.packet.entity.BodyAction;
import com.evdano.im.packet.entity.Device;
import com.evdano.im.packet.entity.DrawRect;
import com.evdano.im.packet.entity.GetSize;
import com.norravo.compat.ActionCompat;
import com.norravo.compat.PacketCompat;
import com.norravo.observer.ScoreObserver;
import com.norravo.observer.SizeObserver;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class DoodleLayout extends SurfaceView implements SurfaceHolder.Callback, TransactionObserver {

    private final String TAG = "DoodleLayout";


    /**
     * Redraw worker: each queued job, whatever its text, causes one full repaint through
     * drawQueueLock, followed by a 60 ms pause that caps the repaint rate.
     */
    class DrawTask extends Thread {

        private String tag = "DrawTask";
        /**
         * Set by run and cleared by quit from other threads, hence volatile.
         */
        volatile boolean running = false;

        /**
         * Job strings are only logged; the queue exists to wake the thread and to count pending
         * repaints.
         */
        LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<>();

        public boolean isRunning() {
            return running;
        }

        /**
         * Jobs beyond ten pending are dropped; each job already waiting triggers the same full
         * repaint, so a dropped one adds nothing new.
         */
        public void postJob(String job) {
            if (queue.size() < 10)
                queue.add(job);
        }

        /**
         * The "quit" job bypasses the size limit so a thread blocked in take() wakes, runs one
         * last repaint (which draws nothing once mDrawFlag is false), and then sees running false.
         */
        public void quit() {
            running = false;
            queue.add("quit");
        }

        /**
         * Synchronized on the DrawTask itself only so that wait(60) may be called; no other code
         * locks this object.
         */
        @Override
        public synchronized void run() {
            running = true;
            while (running) {
                Log.i(tag, "run.....");
                try {
                    String _newJob = queue.take();
                    Log.i(tag, "JOB----> " + _newJob);
                    drawQueueLock();
                    // Interrupting this wait ends up in the catch below, which reports the error
                    // and keeps looping.
                    this.wait(60);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Failures are reported to the analytics service together with the current
                    // account, and the loop continues.
                    String _error = StringCompat.string(AccountCompat.getAccount(), "\n", StringCompat.exceptionString(e));
                    MobclickAgent.reportError(getContext(), _error);
                }
            }
            Log.i(tag, "run.....exit");
        }


    }

    /**
     * Laser pointer shown on top of everything; created by remote command 0, moved by 1, removed
     * by 2.
     */
    private Action laserpenAction = null;

    private SurfaceHolder surfaceHolder;
    private DoodleChannel paintChannel;
    private DoodleChannel playbackChannel;

    /**
     * Painted over the cleared surface before any action; the default transparent value leaves
     * content under the view visible.
     */
    private int bgColor = Color.TRANSPARENT;

    private DrawTask mDrawTask;

    /**
     * True only between surfaceCreated and surfaceDestroyed; drawQueueLock skips painting while it
     * is false.
     */
    private volatile boolean mDrawFlag;

    String mSessionId;
    String mToAccount;

    /**
     * Subtracted from raw screen coordinates in onTouchEvent to get positions on the drawing
     * surface.
     */
    private float paintOffsetY = 0;
    private float paintOffsetX = 0;

    /**
     * Last accepted move point, used by isNewPoint to drop jitter.
     */
    private float lastX = 0, lastY = 0;

    /**
     * This surface's size, rebuilt on each surfaceChanged; numerator of the zoom ratios.
     */
    private GetSize mySize = new GetSize();

    /**
     * Sender's surface size from command 14 or 15; denominator of the zoom ratios.
     */
    private GetSize remoteSize = new GetSize();

    private LiveControllerChat mTransactionCenter;

    public void setTransactionCenter(LiveControllerChat _transactionCenter) {
        this.mTransactionCenter = _transactionCenter;
    }

    /**
     * Scale factors applied to remote coordinates; zoomXY is their average and scales only command
     * 6 pen widths.
     */
    private float zoomX = 1;
    private float zoomY = 1;
    private float zoomXY = 1;

    /**
     * Stays 0 until surfaceChanged runs, which stops command 14 from answering with our size.
     */
    private int holderWidth = 0;
    private int holderHeight = 0;
    private TransactionManager transactionManager;

    /**
     * When false, touches are not consumed, so they pass to whatever lies beneath.
     */
    private boolean localDraw = false;

    public DoodleLayout(Context context) {
        super(context);
        init();
    }

    public DoodleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public DoodleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    public boolean isLocalDraw() {
        return localDraw;
    }

    public void setLocalDraw(boolean localDraw) {
        this.localDraw = localDraw;
    }

    /**
     * Every constructor ends here; the channels and TransactionManager are still absent until the
     * String-argument init runs.
     */
    private void init() {
        surfaceHolder = this.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
        // Together with the translucent format, places the drawing above the window and its other
        // views.
        setZOrderOnTop(true);

        this.setFocusable(true);

        // Created but not started; surfaceCreated replaces it with a started thread, so jobs
        // posted before then are lost.
        mDrawTask = new DrawTask();
    }

    private SizeObserver sizeObserver;

    private ScoreObserver mCallScore;

    public void setSizeObserver(SizeObserver sizeObserver) {
        this.sizeObserver = sizeObserver;
    }

    public void setCallScore(ScoreObserver CallScore) {
        mCallScore = CallScore;
    }

    private Device mDevice;

    public void setDevice(Device _newDevice) {
        this.mDevice = _newDevice;
    }

    /**
     * Mode 1 creates only the paint channel, 2 only the playback channel, 3 both; a missing
     * channel makes the matching touch or packet paths do nothing, while setters that dereference
     * both channels need mode 3.
     */
    public void init(String sessionId, String toAccount,
                     int mode, int bgColor, Context context,
                     LiveControllerChat mTransactionCenter) {
        this.transactionManager = new TransactionManager(sessionId, toAccount, context, mTransactionCenter);

        mSessionId = sessionId;
        mToAccount = toAccount;
        //mode: 1: paint only 2: playback only 3: paint and playback
        if (mode == 1 || mode == 3) {
            paintChannel = new DoodleChannel();
        }
        if (mode == 2 || mode == 3) {
            playbackChannel = new DoodleChannel();
        }
        this.bgColor = bgColor;
    }

    /**
     * Only queues a repaint; it does nothing until the surface exists and the thread runs.
     */
    public void onResume() {
        if (mDrawTask != null)
            mDrawTask.postJob("onResume");
    }

    public void refresh() {
        if (mDrawTask != null)
            mDrawTask.postJob("refresh");
    }

    /**
     * Ends the transaction session and stops the redraw thread; the surface itself is released
     * through surfaceDestroyed.
     */
    public void end() {
        if (transactionManager != null) {
            transactionManager.end();
        }
        if (mDrawTask != null) {
            mDrawTask.quit();
        }
    }

    /**
     * 设置画笔偏移
     *
     * @param x
     * @param y
     */
    public void setPaintOffset(float x, float y) {
        // Example: with the view's top at screen y 200, a touch at raw y 500 becomes y 300 on the
        // surface.
        this.paintOffsetX = x;
        this.paintOffsetY = y;
    }

    /**
     * A new DrawTask is built each time because a Java Thread cannot be started twice; the old one
     * is told to quit first.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        holder.setFormat(PixelFormat.TRANSLUCENT);

        this.surfaceHolder = holder;
        if (mDrawTask != null) {
            mDrawTask.quit();
            mDrawTask = null;
            mDrawTask = new DrawTask();
            mDrawTask.start();
        }
        // Set under the view's monitor, the same one drawQueueLock holds, so the flag never
        // changes in the middle of a repaint.
        synchronized (this) {
            mDrawFlag = true;
        }


    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        Log.i(TAG, "surfaceView created, width = " + width + ", height = " + height);
        this.surfaceHolder = holder;
        holderWidth = width;
        holderHeight = height;
        GetSize _size = new GetSize();
        _size.setBasewidth(width);
        _size.setBaseheight(height);
        // Zoom factors are not recomputed here; they change only when a size packet (command 14 or
        // 15) runs initZommValue.
        mySize = _size;
        if (sizeObserver != null) {
            sizeObserver.sizeChanged(width, height);
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        // Taking the monitor waits for any repaint in progress to finish, and later repaints see
        // false and skip the surface.
        synchronized (this) {
            mDrawFlag = false;
        }

        if (mDrawTask != null) {
            mDrawTask.quit();
        }
        surfaceHolder = null;

    }

    public void setPaintColor(String color) {
        this.paintChannel.setColor(color);
    }


    public void setPlaybackColor(String color) {
        this.playbackChannel.setColor(color);
    }

    /**
     * Sizes of 0 or below are ignored; both channels are dereferenced, so this needs mode 3.
     */
    public void setPaintSize(int size) {
        if (size > 0) {
            this.paintChannel.paintSize = size;
            this.playbackChannel.paintSize = size;
        }
    }

    /**
     * Sets the shape type (0 pen, 1 rectangle, 2 ellipse in the touch paths) on both channels.
     */
    public void setPaintType(int type) {
        this.paintChannel.setType(type);
        this.playbackChannel.setType(type);
    }


    /**
     * Removes the last finished local action and returns whether one existed; without a paint
     * channel it returns false and sends nothing.
     */
    public synchronized boolean paintBack() {
        boolean result = false;
        {
            if (paintChannel == null) {
                result = false;
            } else {
                result = back(true);
                // The revoke is sent whether or not back removed anything.
                transactionManager.sendRevokeTransaction();
            }
        }
        return result;
    }

    /**
     * Empties both channels and their in-progress actions, then tells the peer to clear this
     * side's strokes; no repaint job is posted here.
     */
    public synchronized void clear() {
        clearAll();
        if (transactionManager != null) {
            transactionManager.sendClearSelfTransaction();
        }
    }

    public synchronized void sendPacket(Packet _packet) {
        if (transactionManager != null) {
            transactionManager.sendPacket(_packet);
        }
    }

    /**
     * Synchronized on the view, so channel changes from touches never overlap a repaint in
     * drawQueueLock.
     */
    @Override
    public synchronized boolean onTouchEvent(MotionEvent event) {

        boolean result = false;
        if (localDraw) {
            // getAction is compared unmasked, so pointer codes from extra fingers match no case
            // below but are still consumed and trigger a repaint.
            int action = event.getAction();
            if (action != MotionEvent.ACTION_CANCEL) {
                // Raw coordinates are relative to the screen, which is why the paint offset must
                // be subtracted.
                float touchX = event.getRawX();
                float touchY = event.getRawY();

                touchX -= paintOffsetX;
                touchY -= paintOffsetY;

                Log.i(TAG, "x=" + touchX + ", y=" + touchY);
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        onPaintActionStart(touchX, touchY);
                        break;
                    case MotionEvent.ACTION_UP:
                        onPaintActionEnd(touchX, touchY);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        onPaintActionMove(touchX, touchY);
                        break;
                }
                if (mDrawTask != null)
                    mDrawTask.postJob("onTouchEvent");
                result = true;
            }
        }
        return result;
    }

    /**
     * 下发开始作画
     *
     * @param x
     * @param y
     */
    private void onPaintActionStart(float x, float y) {
        // Creates the local action, then either sends a start packet (pen) or caches a shape until
        // the finger lifts.
        DoodleChannel channel = paintChannel;
        if (channel != null) {

            onActionStart(true, x, y);
            int _type = channel.type;
            switch (_type) {
                // Freehand pen: start, move and end packets (18, 19, 20) are each sent as they
                // happen.
                case 0: {
                    RtsPacket _packet = PacketCompat.actionCreatePacket(18, _type, x, y, channel.paintColor, channel.paintSize);
                    transactionManager.sendStartTransaction(_packet);
                }

                break;
                // Rectangle: only the start point, ARGB colour and width are kept in drawCache;
                // nothing is sent until the finger lifts.
                case 1: {

                    DrawRect _newDrawRectangle = new DrawRect();
                    _newDrawRectangle.setStartx((int) x);
                    _newDrawRectangle.setStarty((int) y);
                    _newDrawRectangle.setColorinfo(ColorCompat.formatColorARGB(channel.paintColor));
                    _newDrawRectangle.setPenwidth(channel.paintSize);

                    drawCache.put(_type, _newDrawRectangle);
                }
                break;
                case 2: {
                    DrawRect _newEllipse = new DrawRect();
                    _newEllipse.setStartx((int) x);
                    _newEllipse.setStarty((int) y);
                    _newEllipse.setColorinfo(ColorCompat.formatColorARGB(channel.paintColor));
                    _newEllipse.setPenwidth(channel.paintSize);

                    drawCache.put(_type, _newEllipse);
                }
                break;
            }
        }

    }

    /**
     * 下发作画移动
     *
     * @param x
     * @param y
     */
    private void onPaintActionMove(float x, float y) {

        DoodleChannel channel = paintChannel;

        // Moves within 0.1 px of the last accepted point on both axes are dropped before anything
        // is drawn or sent.
        if (channel != null && isNewPoint(x, y)) {
            int _type = channel.type;
            // Called before the switch so that, if ACTION_DOWN was missed, onActionMove first runs
            // the start path.
            onActionMove(true, x, y);

            switch (_type) {

                case 0: {
                    RtsPacket _packet = PacketCompat.actionCreatePacket(19, _type, x, y, channel.paintColor, channel.paintSize);
                    transactionManager.sendMoveTransaction(_packet);
                }
                break;
                // Shapes only update their end point while dragging; the peer gets a single packet
                // on release.
                case 1: {

                    DrawRect _tmpDrawRect = drawCache.get(_type);
                    if (_tmpDrawRect != null) {
                        _tmpDrawRect.setStopx((int) x);
                        _tmpDrawRect.setStopy((int) y);
                    }

                }
                break;
                case 2: {
                    DrawRect _drawEllipse = drawCache.get(_type);
                    if (_drawEllipse != null) {

                        _drawEllipse.setStopx((int) x);
                        _drawEllipse.setStopy((int) y);
                    }
                }
                break;
            }
        }

    }

    /**
     * 下发作画结束
     *
     * @param x
     * @param y
     */
    private void onPaintActionEnd(float x, float y) {

        // Commits the local action, then sends the pen end packet or the finished shape.
        DoodleChannel channel = paintChannel;

        if (channel != null) {

            int _type = channel.type;
            onActionEnd(true);

            switch (_type) {
                case 0: {
                    RtsPacket _packet = PacketCompat.actionCreatePacket(20, _type, x, y, channel.paintColor, channel.paintSize);
                    transactionManager.sendEndTransaction(_packet);
                }
                break;
                // The cached rectangle goes out as command 7 with its final end point, the same
                // command onPacketListImpl draws as a rectangle.
                case 1: {
                    DrawRect _tmpDrawRect = drawCache.get(_type);
                    if (_tmpDrawRect != null) {

                        _tmpDrawRect.setStopx((int) x);
                        _tmpDrawRect.setStopy((int) y);

                        RtsPacket _newPacket = new RtsPacket();
                        _newPacket.setData(_tmpDrawRect);
                        _newPacket.setCmd(7);
                        transactionManager.sendEndTransaction(_newPacket);
                        // Emptied after sending so the next drag starts with no stale shape.
                        drawCache.clear();
                    }
                }
                break;
                case 2: {
                    DrawRect _drawEllipse = drawCache.get(_type);

                    if (_drawEllipse != null) {
                        _drawEllipse.setStopx((int) x);
                        _drawEllipse.setStopy((int) y);

                        RtsPacket _newPacket = new RtsPacket();
                        _newPacket.setData(_drawEllipse);
                        _newPacket.setCmd(8);
                        transactionManager.sendEndTransaction(_newPacket);
                        drawCache.clear();
                    }
                }
                break;
            }
        }
    }

    /**
     * Example: local 1080x1920 and remote 720x1280 give zoomX 1.5, zoomY 1.5, zoomXY 1.5; a remote
     * point (100, 200) then lands at (150, 300).
     */
    void initZommValue() {
        if (remoteSize != null && mySize != null) {
            zoomX = zoomValueX();
            zoomY = zoomValueY();
            zoomXY = (zoomX + zoomY) / 2;
        }
        L.i(TAG, "Zomm-->ZommX:" + zoomX);
        L.i(TAG, "Zomm-->ZommY:" + zoomY);
        L.i(TAG, "Zomm-->zoomXY:" + zoomXY);
    }

    @Override
    public void onPacketList(List<RtsCmdPacket> _list) {
        L.i(TAG, "onPacketList--->LIST-SIZE:" + _list.size());

        // a run of laser-point moves (cmd 1) is reduced to its first and last packet
        RtsCmdPacket top = null;
        // Trace for commands [0,1,1,1,2]: 0 is handled; the first 1 follows a 0 and is handled;
        // the second 1 is skipped; the third 1 is skipped until 2 arrives, then it and 2 are
        // handled. Result: 0, 1, 1, 2.
        for (RtsCmdPacket _item : _list) {

            // init topValue
            if (top == null) {
                // A run of laser-point moves (cmd 1) is collapsed: only its first packet and the
                // packet just before the next non-1 command, or the list's last packet, reach
                // onPacketListImpl.
                onPacketListImpl(_item);
            } else if (top.getCmd() == 1) {
                if (_item.getCmd() != 1) {
                    onPacketListImpl(top);
                    onPacketListImpl(_item);
                }
            } else {
                onPacketListImpl(_item);
            }
            top = _item;
        }
        // A list ending in a run of 1s hands its final 1 over here; for [1,1,1] that gives two
        // calls, and a list holding a single 1 passes it twice, once in the loop and once here.
        if (top != null && top.getCmd() == 1) {
            onPacketListImpl(top);
        }
        // Posted even for an empty list.
        if (mDrawTask != null)
            mDrawTask.postJob("onPacketList");
    }

    /**
     * Maps each remote command to a playback action; coordinates are scaled by zoomX/zoomY, so a
     * size packet must arrive first for the drawing to fit this surface.
     */
    private void onPacketListImpl(final RtsCmdPacket _rtsPacket) {

        if(_rtsPacket!=null){
            L.i(TAG, "onPacketListImpl=" + _rtsPacket.getCmd());
        }

        int _cmd = _rtsPacket.getCmd();
        // Command 3 opens a remote pen stroke; an unfinished stroke is committed first so it is
        // not lost.
        if (_cmd == 3) {
            if (playbackChannel.action != null) {
                playbackChannel.actions.add(playbackChannel.action);
            }
            BodyAction _pen = _rtsPacket.getData();
            int _newWidth = (int) (_pen.getPenwidth() * zoomX);
            playbackChannel.action = ActionCompat.createAction2(0, _pen.getNowx() * zoomX, _pen.getNowy() * zoomY, _pen.getColorinfo(), _newWidth);

            // Moving to the start point at once lets a stroke with no further moves still show as
            // a dot.
            playbackChannel.action.onMove(_pen.getNowx() * zoomX, _pen.getNowy() * zoomY);
        } else if (_cmd == 4) {
            // Command 4 extends the open stroke and is ignored when no stroke is open.
            BodyAction _pen = _rtsPacket.getData();
            if (playbackChannel.action != null) {
                playbackChannel.action.onMove(_pen.getNowx() * zoomX, _pen.getNowy() * zoomY);
            }
        } else if (_cmd == 5) {

            // Command 5 adds the final point and commits the stroke.
            BodyAction _pen = _rtsPacket.getData();
            if (playbackChannel.action != null) {
                playbackChannel.action.onMove(_pen.getNowx() * zoomX, _pen.getNowy() * zoomY);
                playbackChannel.actions.add(playbackChannel.action);
                playbackChannel.action = null;
            }
        } else if (_cmd == 7) {
            //rectangle
            BodyAction _rectAngle = _rtsPacket.getData();
            // Pen width scales with the horizontal ratio only; example: width 4 at zoomX 1.5
            // becomes 6.
            int _newPenWidth = (int) (_rectAngle.getPenwidth() * zoomX);

            playbackChannel.action = ActionCompat.createAction2(1, _rectAngle.getStartx() * zoomX, _rectAngle.getStarty() * zoomY, _rectAngle.getColorinfo(), _newPenWidth);
            playbackChannel.action.onMove(_rectAngle.getStopx() * zoomX, _rectAngle.getStopy() * zoomY);
            playbackChannel.actions.add(playbackChannel.action);
            playbackChannel.action = null;
        } else if (_cmd == 8) {
            //ellipse
            BodyAction _rectAngle = _rtsPacket.getData();
            // Ellipse is built like the rectangle with action type 2, committed at once from start
            // and stop points.
            int _newPenWidth = (int) (_rectAngle.getPenwidth() * zoomX);
            playbackChannel.action = ActionCompat.createAction2(2, _rectAngle.getStartx() * zoomX, _rectAngle.getStarty() * zoomY, _rectAngle.getColorinfo(), _newPenWidth);
            playbackChannel.action.onMove(_rectAngle.getStopx() * zoomX, _rectAngle.getStopy() * zoomY);
            playbackChannel.actions.add(playbackChannel.action);
            playbackChannel.action = null;
        } else if (_cmd == 0) {
            // Command 0 replaces any laser pointer with a new one at (0,0); it shows nowhere
            // useful until a command 1 moves it.
            LaserPointAction _newAction = (LaserPointAction) ActionCompat.createAction2(3, 0, 0, "#ffffffff", playbackChannel.paintSize);
            _newAction.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_image_laser_point));
            laserpenAction = _newAction;
        } else if (_cmd == 1) {

            // Command 1 moves the laser; packets for it are thinned by onPacketList.
            BodyAction _pen = _rtsPacket.getData();
            if (laserpenAction != null) {
                laserpenAction.onMove(_pen.getNowx() * zoomX, _pen.getNowy() * zoomY);
            }
        } else if (_cmd == 2) {
            // Command 2 removes the laser so the next repaint no longer draws it.
            if (laserpenAction != null) {
                laserpenAction = null;
            }
        } else if (_cmd == 9) {
            // Command 9 places text at the scaled start point and commits it at once.
            BodyAction _pen = _rtsPacket.getData();

            DrawTextAction _newDrawTextAction = (DrawTextAction) ActionCompat.createAction2(4, _pen.getStartx() * zoomX, _pen.getStarty() * zoomY, _pen.getColorinfo(),
                    playbackChannel.paintSize);

            _newDrawTextAction.setText(_pen.getTextmessage());
            // Uses a freshly computed zoomValueX rather than the cached zoomX, so it follows the
            // current sizes even before initZommValue runs again.
            _newDrawTextAction.setTextSize(_pen.getFontsize() * zoomValueX());
            playbackChannel.action = _newDrawTextAction;
            playbackChannel.action.onMove(_pen.getStartx() * zoomX, _pen.getStarty() * zoomY);
            playbackChannel.actions.add(playbackChannel.action);
            playbackChannel.action = null;

        } else if (_cmd == 6) {
            BodyAction _pen = _rtsPacket.getData();
            // Width uses the average ratio; example: zoomX 2 and zoomY 1.5 give zoomXY 1.75, so
            // width 4 becomes 7.
            int _newPenWidth = (int) (_pen.getPenwidth() * zoomXY);
            playbackChannel.action = ActionCompat.createAction2(7, _pen.getStartx() * zoomX, _pen.getStarty() * zoomY, _pen.getColorinfo(), _newPenWidth);
            playbackChannel.action.onMove(_pen.getStopx() * zoomX, _pen.getStopy() * zoomY);
            if (playbackChannel.action != null) {

                playbackChannel.actions.add(playbackChannel.action);
                playbackChannel.action = null;
            }
        } else if (_cmd == 15) {
            // Command 15 carries the peer's size in reply to ours; store it and rescale.
            BodyAction _sizeAction = _rtsPacket.getData();
            remoteSize = new GetSize();
            remoteSize.setVersion(_sizeAction.getVersion());
            remoteSize.setBaseheight(_sizeAction.getBaseheight());
            remoteSize.setBasewidth(_sizeAction.getBasewidth());
            remoteSize.setBasescore(_sizeAction.getBasescore());
            initZommValue();
        } else if (_cmd == 14) {
            // Command 14 carries the peer's size and expects ours back as command 15.
            BodyAction _sizeAction = _rtsPacket.getData();
            remoteSize = new GetSize();
            remoteSize.setVersion(_sizeAction.getVersion());
            remoteSize.setBaseheight(_sizeAction.getBaseheight());
            remoteSize.setBasewidth(_sizeAction.getBasewidth());
            remoteSize.setBasescore(_sizeAction.getBasescore());

            // Before surfaceChanged has run there is no size to send, so no reply goes out and the
            // zoom stays as it was.
            if (holderWidth != 0) {
                RtsPacket<GetSize> _newPacket = new RtsPacket<>();
                GetSize _newSize = new GetSize();
                _newSize.setBasewidth(holderWidth);
                _newSize.setBaseheight(holderHeight);
                Device _mDevice = mDevice;
                _newSize.setDevice(_mDevice);

                _newPacket.setData(_newSize);
                _newPacket.setCmd(15);
                mTransactionCenter.sendToRemote(mSessionId, mToAccount, _newPacket);
                initZommValue();
            }

            // Reports the peer's base score to the score observer.
            if ((mCallScore != null) && (remoteSize != null)) {
                mCallScore.observerScore(remoteSize.getBasescore());
            }
            // Returns early, so a size exchange alone posts no repaint job.
            return;
        } else if (_cmd == 10) {

            // Command 10 clears the board: in whiteboard mode the cache under index -1, otherwise
            // the cache of the current slide.
            BodyAction _clearDrawRect = _rtsPacket.getData();

            if (_clearDrawRect != null) {
                if (mWhiteBoardStatus) {
                    clearPlaybackChannel(-1);
                    clearPlayChannel(-1);
                } else {
                    clearPlaybackChannel(pptImageCurItem);
                    clearPlayChannel(pptImageCurItem);
                }
            }
            // Empties both live channels whatever the page caches held, so the clear is always
            // visible.
            clearAllNoLockCanvas();
        }
        if (mDrawTask != null)
            mDrawTask.postJob("createActions");
    }

    /**
     * Starts a new action of the channel's current type, replacing any unfinished one without
     * committing it.
     */
    private void onActionStart(boolean isPaintView, float x, float y) {
        DoodleChannel channel = isPaintView ? paintChannel : playbackChannel;
        if (channel != null) {
            channel.action = ActionCompat.createAction(channel.type, x, y, channel.paintColor, channel.paintSize);
        }
    }

    private void onActionMove(boolean isPaintView, float x, float y) {
        DoodleChannel channel = isPaintView ? paintChannel : playbackChannel;
        if (channel != null) {
            // Recovers from a missed ACTION_DOWN; onPaintActionStart also sends the pen start
            // packet or seeds drawCache.
            if (channel.action == null) {
                onPaintActionStart(x, y);
            }
            if (channel.action != null) {
                channel.action.onMove(x, y);
            }
        }
    }

    /**
     * Moves the in-progress action into the committed list so repaints keep it.
     */
    private void onActionEnd(boolean isPaintView) {
        DoodleChannel channel = isPaintView ? paintChannel : playbackChannel;

        if (channel != null) {
            if (channel.action != null) {
                channel.actions.add(channel.action);
                channel.action = null;
            }
        }
    }

    /**
     * Per-page snapshots of remote actions, keyed by the page index as a string.
     */
    HashMap<String, List<Action>> mCacheMaps = new HashMap<>();

    /**
     * Per-page snapshots of local actions, keyed the same way.
     */
    HashMap<String, List<Action>> mCacheLocalMaps = new HashMap<>();

    /**
     * Local width divided by remote width; 1 only when either size object is null.
     */
    float zoomValueX() {
        float _zoom = 1;
        if ((mySize != null) && (remoteSize != null)) {
            float _srcW = mySize.getBasewidth();
            float _srcW2 = remoteSize.getBasewidth();
            _zoom = _srcW / _srcW2;
        }
        Log.i(TAG, "zoomValueX-->" + _zoom);
        return _zoom;
    }


    float zoomValueY() {
        float _zoom = 1;
        if ((mySize != null) && (remoteSize != null)) {
            float _srcH = mySize.getBaseheight();
            float _srcH2 = remoteSize.getBaseheight();
            _zoom = _srcH / _srcH2;
        }
        Log.i(TAG, "zoomValueY-->" + _zoom);
        return _zoom;
    }

    private boolean mWhiteBoardStatus = false;

    public void setWhiteBoardStatus(boolean _status) {
        mWhiteBoardStatus = _status;
    }


    /**
     * Copies the live remote actions into the page cache and empties the live list, ready for
     * another page to be loaded.
     */
    public void savePlaybackChannel(int index) {
        if (playbackChannel != null && playbackChannel.actions != null) {
            List<Action> _copy = new ArrayList<>();
            _copy.addAll(playbackChannel.actions);
            mCacheMaps.put(String.valueOf(index), _copy);
            playbackChannel.actions.clear();
        }
    }


    public void savePlayChannel(int index) {
        if (paintChannel != null && paintChannel.actions != null) {

            List<Action> _copy = new ArrayList<>();
            _copy.addAll(paintChannel.actions);
            mCacheLocalMaps.put(String.valueOf(index), _copy);
            paintChannel.actions.clear();
        }
    }

    /**
     * Appends rather than replaces, so the live list should be empty first or actions appear
     * twice.
     */
    public void loadPlaybackChannel(int index) {
        if (playbackChannel != null) {
            if (mCacheMaps.containsKey(String.valueOf(index))) {
                List<Action> _copy = mCacheMaps.get(String.valueOf(index));
                if (_copy != null) {
                    playbackChannel.actions.addAll(_copy);
                }
            }
        }
    }


    public void loadPlayChannel(int index) {
        if (paintChannel != null) {
            if (mCacheLocalMaps.containsKey(String.valueOf(index))) {
                List<Action> _copy = mCacheLocalMaps.get(String.valueOf(index));
                if (_copy != null) {
                    paintChannel.actions.addAll(_copy);
                }
            }
        }
    }

    /**
     * Drops the page's cache; the live list is emptied only when that page had a cache entry.
     */
    public void clearPlaybackChannel(int index) {
        if (playbackChannel != null) {
            if (mCacheMaps.containsKey(String.valueOf(index))) {
                mCacheMaps.remove(String.valueOf(index));
                if (playbackChannel.actions != null) {
                    playbackChannel.actions.clear();
                }
            }
        }
    }

    public void clearPlayChannel(int index) {
        if (paintChannel != null) {
            if (mCacheLocalMaps.containsKey(String.valueOf(index))) {
                mCacheLocalMaps.remove(String.valueOf(index));
                if (paintChannel.actions != null) {
                    paintChannel.actions.clear();
                }
            }
        }
    }

    /**
     * Paint order sets stacking: remote finished actions, remote in-progress, local finished,
     * local in-progress, then the laser on top.
     */
    private void drawHistoryActions(Canvas canvas) {
        if (canvas != null) {
            // CLEAR mode wipes the previous frame's pixels, including alpha, before the background
            // colour is painted.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            canvas.drawColor(bgColor);
            if (playbackChannel != null && playbackChannel.actions != null) {
                // Iterates a snapshot, so the loop does not walk the live list while packets or
                // touches change it.
                List<Action> _newCopy = new ArrayList<>();
                _newCopy.addAll(playbackChannel.actions);

                for (Action action : _newCopy) {
                    action.onDraw(canvas);
                }
                // Read once into a local so a packet handler setting it to null cannot cut in
                // between the check and the draw.
                Action _playbackAction = playbackChannel.action;
                if (_playbackAction != null) {
                    _playbackAction.onDraw(canvas);
                }

            }
            if (paintChannel != null && paintChannel.actions != null) {
                List<Action> _newCopy = new ArrayList<>();
                _newCopy.addAll(paintChannel.actions);
                for (Action action : _newCopy) {
                    action.onDraw(canvas);
                }
                if (paintChannel.action != null) {

                    paintChannel.action.onDraw(canvas);
                }
            }
            Action copylaserPen = laserpenAction;
            if (copylaserPen != null) {
                copylaserPen.onDraw(canvas);
            }
        }
    }

    /**
     * Removes only the last committed action; an action still being drawn is untouched.
     */
    private boolean back(boolean isPaintView) {

        DoodleChannel channel = isPaintView ? paintChannel : playbackChannel;
        boolean result = false;

        if (channel != null && channel.actions != null && channel.actions.size() > 0) {
            channel.actions.remove(channel.actions.size() - 1);
            result = true;
        }
        return result;
    }

    private void clearAll() {
        clear(false);
        clear(true);
    }

    private void clearAllNoLockCanvas() {
        clearNolockCanvas(false);
        clearNolockCanvas(true);
    }

    private void clearNolockCanvas(boolean isPaintView) {
        DoodleChannel channel = isPaintView ? paintChannel : playbackChannel;
        if (channel != null) {
            if (channel.actions != null) {
                channel.actions.clear();
            }
            channel.action = null;
        }
    }

    private void clear(boolean isPaintView) {

        DoodleChannel channel = isPaintView ? paintChannel : playbackChannel;

        if (channel != null) {
            if (channel.actions != null) {
                channel.actions.clear();
            }
            channel.action = null;
        }
    }

    /**
     * Example: last (10, 10) and new (10.05, 10.08) is rejected; (10.2, 10) is accepted and
     * becomes the new last point.
     */
    private boolean isNewPoint(float x, float y) {

        boolean result = false;
        if (!((Math.abs(x - lastX) <= 0.1f) && (Math.abs(y - lastY) <= 0.1f))) {

            lastX = x;
            lastY = y;
            result = true;

        }
        return result;
    }

    /**
     * Slide index used by command 10 to pick which local and remote page cache to drop.
     */
    private int pptImageCurItem;

    /**
     * Called only from DrawTask; holding the view's monitor keeps touches and the surface
     * callbacks from changing state mid-repaint.
     */
    void drawQueueLock() {
        synchronized (this) {
            if (mDrawFlag) {
                Log.i(TAG, "DRAW-QUEUE-LOCK:" + System.currentTimeMillis());
                try {
                    if (surfaceHolder != null) {
                        // lockCanvas can return null, for instance while the surface is not ready;
                        // the repaint is then skipped.
                        Canvas canvas = surfaceHolder.lockCanvas();
                        if (canvas != null) {
                            try {
                                drawHistoryActions(canvas);
                            } finally {
                                // Posting in finally releases the canvas even if an action's
                                // onDraw throws.
                                surfaceHolder.unlockCanvasAndPost(canvas);
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();

                }
            }
        }
    }

    public void setPptImageCurItem(int pptImageCurItem) {
        this.pptImageCurItem = pptImageCurItem;
    }

    /**
     * Shapes being dragged, keyed by type 1 or 2; filled on touch down and cleared once the shape
     * is sent.
     */
    ArrayMap<Integer, DrawRect> drawCache = new ArrayMap<>();
}
