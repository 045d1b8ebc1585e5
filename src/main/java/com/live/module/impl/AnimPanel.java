/*
 * Reacts to remote command packets during a live session by opening interaction dialogs on the UI
 * thread. postPacket switches on the packet's command code. Each branch builds a dialog on the
 * container's Activity and gives it teacher and student sex from UserContainer; the scoring
 * branches also pass in state held by the shared BaseMenuPanel. Each dialog's PacketObserver
 * forwards its outgoing packets to moduleLiveProxy.sendPacket. The view lifecycle hooks inherited
 * from Panel do nothing here.
 */
package com.live.module.impl;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.evdano.im.packet.Packet;
import com.evdano.im.packet.RtsCmdPacket;
import com.evdano.im.packet.entity.BodyAction;
import com.live.anim.DialogWebDialog;
import com.live.anim.DiceScoringDialog;
import com.live.anim.DiceSizeVsDialog;
import com.live.anim.NumCompat;
import com.live.anim.PickOneDialog;
import com.live.anim.TeacherScoringDialog;
import com.live.module.LiveContainer;
import com.live.module.UserContainer;
import com.live.module.panel.BaseMenuPanel;
import com.live.module.panel.Panel;
import com.norravo.observer.PacketObserver;

public class AnimPanel extends Panel {
    /**
     * Last dice or scoring dialog shown; the pick-one and web dialogs are never stored here, so
     * they neither block nor are blocked by it.
     */
    Dialog animDialog;
    /**
     * Supplies score values to the scoring dialogs, receives their score callbacks, is passed to
     * setViewLocation, and takes the adjusted total from command 29.
     */
    BaseMenuPanel menuPanel;

    public AnimPanel(UserContainer userContainer, LiveContainer container, View _rootView, BaseMenuPanel _baseMenuPanel) {
        super(userContainer, container, _rootView);
        this.menuPanel = _baseMenuPanel;
    }

    @Override
    public void createView() {

    }

    @Override
    public void acceptLive() {

    }

    @Override
    public void acceptView() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * True only while the stored dialog exists and is still showing, so a dismissed dialog no
     * longer blocks a new one.
     */
    private boolean isShowAnimDialog() {
        if (animDialog != null && animDialog.isShowing()) {
            return true;
        }
        return false;
    }

    @Override
    public void postPacket(RtsCmdPacket _packet) {
        // Every branch posts its dialog work through runOnUiThread because Android dialogs must be
        // built and shown on the UI thread; codes not matched below are ignored.
        int _cmd = _packet.getCmd();
        //23 抽一抽
        if (_cmd == 23) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This branch neither checks isShowAnimDialog nor stores its dialog, so each
                    // 23 packet opens a new dialog regardless of what is already on screen.
                    PickOneDialog _dialog = new PickOneDialog(getLiveContainer().activity);
                    _dialog.setCancelable(false);
                    _dialog.setTeacherSex(getUserContainer().getTeacherSex());
                    _dialog.setStudentSex(getUserContainer().getStudentSex());
                    int num = NumCompat.numPickOne();
                    _dialog.setFormNumber(num);
                    _dialog.setPacketObserver(new PacketObserver() {
                        @Override
                        public void sendPacket(Packet _newPacket) {
                            getLiveContainer().moduleLiveProxy.sendPacket(_newPacket);
                        }
                    });
                    _dialog.show();
                }
            });
        }
        //25 骰子比大小
        else if (_cmd == 25) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Skips the packet while a tracked dialog is showing, so a repeated 25 does
                    // not open a second dice dialog.
                    if (isShowAnimDialog()) return;
                    DiceSizeVsDialog _dialog = new DiceSizeVsDialog(getLiveContainer().activity);
                    _dialog.setCancelable(false);
                    _dialog.setTeacherSex(getUserContainer().getTeacherSex());
                    _dialog.setStudentSex(getUserContainer().getStudentSex());
                    // The number handed to the dialog is generated locally, not read from the
                    // packet.
                    int num = NumCompat.numDice(1, 6);
                    _dialog.setFormNumber(num);
                    _dialog.setPacketObserver(new PacketObserver() {
                        @Override
                        public void sendPacket(Packet _sendPacket) {
                            getLiveContainer().moduleLiveProxy.sendPacket(_sendPacket);
                        }
                    });
                    _dialog.show();
                    // Stored only after show(), so later 25, 27 and 29 packets are suppressed
                    // while this dialog stays visible.
                    animDialog = _dialog;
                }
            });
        }
        //27 计分板
        else if (_cmd == 27) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isShowAnimDialog()) return;
                    DiceScoringDialog _dialog = new DiceScoringDialog(getLiveContainer().activity);
                    _dialog.setCancelable(false);
                    _dialog.setPacketObserver(new PacketObserver() {
                        @Override
                        public void sendPacket(Packet _sendPacket) {
                            getLiveContainer().moduleLiveProxy.sendPacket(_sendPacket);
                        }
                    });
                    _dialog.setStudentSex(getUserContainer().getStudentSex());
                    // Seeds the dialog with menuPanel's current total and its five values N1 to
                    // N5, and registers menuPanel as the score callback so results flow back to
                    // it.
                    _dialog.setTotalscore(menuPanel.getUserTotalScore());
                    _dialog.setScoring(menuPanel.getN1(), menuPanel.getN2(), menuPanel.getN3(), menuPanel.getN4(), menuPanel.getN5());
                    _dialog.setCallScore(menuPanel);
                    _dialog.setViewLocation(menuPanel);
                    _dialog.show();
                    animDialog = _dialog;
                }
            });
        }
        //29 老师计分板
        else if (_cmd == 29) {
            // Read before posting and captured as final so the Runnable can use it later.
            final BodyAction _mScoreData = _packet.getData();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isShowAnimDialog()) return;
                    TeacherScoringDialog _dialog = new TeacherScoringDialog(getLiveContainer().activity);
                    _dialog.setCancelable(false);
                    if (_mScoreData != null) {
                        // The stored total excludes this packet's scorenum; for example,
                        // totalscore 50 with scorenum 5 stores 45 in menuPanel, and the dialog
                        // receives the 5 separately.
                        int _mUserTotalScore = _mScoreData.getTotalscore() - _mScoreData.getScorenum();
                        menuPanel.setUserTotalScore(_mUserTotalScore);
                        _dialog.setScoring(_mScoreData.getScorenum());
                    }
                    _dialog.setStudentSex(getUserContainer().getStudentSex());
                    _dialog.setPacketObserver(new PacketObserver() {
                        @Override
                        public void sendPacket(Packet _sendPacket) {
                            getLiveContainer().moduleLiveProxy.sendPacket(_sendPacket);
                        }
                    });
                    _dialog.setViewLocation(menuPanel);
                    // Runs after the packet-based setScoring above; when the packet carries no
                    // data, only this call sets the dialog's scores.
                    _dialog.setScoring(menuPanel.getN1(), menuPanel.getN2(), menuPanel.getN3(), menuPanel.getN4(), menuPanel.getN5());
                    _dialog.setCallScore(menuPanel);
                    _dialog.show();
                    animDialog = _dialog;
                }
            });
        }//end打开老师计分板
        //33 游戏
        else if (_cmd == 33) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Loads a fixed address instead of one from the packet, and like command 23 it
                    // is neither tracked by nor blocked by animDialog.
                    DialogWebDialog _dilogWeb = new DialogWebDialog(getLiveContainer().activity);
                    _dilogWeb.loadUrl("http://ci.lessons.example/mobile/slot_horizontal?lesson_id=139");
                    _dilogWeb.setPacketObserver(new PacketObserver() {
                        @Override
                        public void sendPacket(Packet _sendPacket) {
                            getLiveContainer().moduleLiveProxy.sendPacket(_sendPacket);
                        }
                    });
                    _dilogWeb.show();
                }
            });
        }//end 33遊戏
    }
}
