/*
 * Converts between drawing data and JSON packets. Outgoing pen strokes become RtsPacket objects,
 * and lists of packets are wrapped in a ListPacket. Incoming JSON is parsed once to read its cmd,
 * then parsed again into an RtsPacket whose payload type matches that cmd.
 */
package com.norravo.compat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.cytetor.core.util.ColorCompat;
import com.evdano.im.packet.ListPacket;
import com.evdano.im.packet.Packet;
import com.evdano.im.packet.RtsCmdPacket;
import com.evdano.im.packet.RtsPacket;
import com.evdano.im.packet.entity.BodyAction;
import com.evdano.im.packet.entity.Draw;
import com.evdano.im.packet.entity.DrawPen;
import com.evdano.im.packet.entity.DrawRect;
import com.evdano.im.packet.entity.DrawText;

import java.util.ArrayList;
import java.util.List;

public class PacketCompat {

    /**
     * Serialises each packet to its own JSON string, then serialises the wrapper. This produces
     * nested JSON strings instead of nested objects.
     */
    public static final String toJSONString(List<Packet> _list, int cmd) {
        ListPacket _newListPacket = new ListPacket();
        _newListPacket.setCmd(cmd);
        if (_list != null) {
            List<String> _datas = new ArrayList<>();
            for (Packet _p : _list) {
                _datas.add(JSON.toJSONString(_p));
            }
            // For a null or empty list, data is left unset and only cmd is serialised.
            if (!_datas.isEmpty()) {
                _newListPacket.setData(_datas);
            }
        }
        return JSON.toJSONString(_newListPacket);
    }

    //动作包装转化
    public static final RtsPacket actionCreatePacket(int step, int type, float x, float y, Integer color, Integer width) {
        RtsPacket _packet = new RtsPacket();
        switch (type) {
            case 0:
                DrawPen _newDrawPen = new DrawPen();
                _newDrawPen.setColorinfo(ColorCompat.formatColorARGB(color));
                _newDrawPen.setNowx((int) x);
                _newDrawPen.setNowy((int) y);
                _newDrawPen.setPenwidth(width);

                _packet.setData(_newDrawPen);

                // 落笔、移动、抬笔分别映射到命令 3、4、5
                if (step == 0) {
                    _packet.setCmd(3);
                } else if (step == 1) {
                    _packet.setCmd(4);
                } else if (step == 2) {
                    _packet.setCmd(5);
                } else {
                    // A step outside 0–2 is used as the cmd unchanged, so step 7 gives cmd 7.
                    _packet.setCmd(step);
                }
                break;
            // For these types the step is always used directly as the cmd, with no remapping.
            case 18:
            case 19:
            case 20:
                DrawPen _newDrawPen2 = new DrawPen();
                _newDrawPen2.setColorinfo(ColorCompat.formatColorARGB(color));
                _newDrawPen2.setNowx((int) x);
                _newDrawPen2.setNowy((int) y);
                _newDrawPen2.setPenwidth(width);

                _packet.setData(_newDrawPen2);
                _packet.setCmd(step);
                break;
            default:
                break;
        }

        return _packet;
    }

    //字符串转换为包
    public static final RtsCmdPacket formatRtsBodyAction(String _json) {
        return JSON.parseObject(_json, RtsCmdPacket.class);
    }

    //字符串转换为包
    public static final RtsPacket formatRtsPacket(String _json) {
        // The first, untyped parse only reads cmd. The whole JSON is parsed again below with the
        // payload type that cmd selects.
        Packet _newPacket = JSONObject.parseObject(_json, Packet.class);
        RtsPacket _rtsPacket = null;
        if (_newPacket != null) {
            int _cmd = _newPacket.getCmd();
            // Cmds 0–2 map to laser Draw payloads, 3–5 to DrawPen, 6 and 10 to DrawRect, 7 and 8
            // to BodyAction, and 9 to DrawText.
            switch (_cmd) {
                case 0:
                case 1:
                case 2:
                    _rtsPacket = paraseLaserPoint(_json);
                    break;
                case 3:
                case 4:
                case 5:
                    _rtsPacket = paraseDrawPen(_json);
                    break;
                case 6:
                    _rtsPacket = JSON.parseObject(_json, new TypeReference<RtsPacket<DrawRect>>() {
                    });
                    break;
                case 7:
                    _rtsPacket = JSON.parseObject(_json, new TypeReference<RtsPacket<BodyAction>>() {
                    });
                    break;
                case 8:
                    _rtsPacket = JSON.parseObject(_json, new TypeReference<RtsPacket<BodyAction>>() {
                    });
                    break;
                case 9:
                    _rtsPacket = JSON.parseObject(_json, new TypeReference<RtsPacket<DrawText>>() {
                    });
                    break;
                case 10:
                    _rtsPacket = JSON.parseObject(_json, new TypeReference<RtsPacket<DrawRect>>() {
                    });
                    break;
                // An unrecognised cmd, or JSON that parses to null, makes the method return null.
                default:
                    break;
            }
        }

        return _rtsPacket;
    }

    /**
     * The anonymous TypeReference subclass keeps the generic argument at runtime, so fastjson
     * builds the payload as Draw instead of a plain map.
     */
    private static RtsPacket<Draw> paraseLaserPoint(String _json) {
        return JSON.parseObject(_json, new TypeReference<RtsPacket<Draw>>() {
        });
    }

    private static RtsPacket<DrawPen> paraseDrawPen(String _json) {
        return JSON.parseObject(_json, new TypeReference<RtsPacket<DrawPen>>() {
        });
    }
}
