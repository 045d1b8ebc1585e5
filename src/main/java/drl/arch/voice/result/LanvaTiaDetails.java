/*
 * Holds one detail entry of a recognition result as a mutable bean: integer values such as
 * duration, begin and end index and score, plus a text value that fastjson maps to the JSON key
 * "char".
 */
package drl.arch.voice.result;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 识别结果数据的明细
 */
public class LanvaTiaDetails {

    private int dur;
    private int endindex;
    private String text;
    private int score;
    private int indict;
    private int beginindex;

    public int getDur() {
        return dur;
    }

    public void setDur(int dur) {
        this.dur = dur;
    }

    public int getEndindex() {
        return endindex;
    }

    public void setEndindex(int endindex) {
        this.endindex = endindex;
    }

    /**
     * The annotation sits on both getter and setter so the key "char" is used when writing and
     * when parsing; without either, that direction falls back to "text".
     */
    @JSONField(name = "char")
    public String getText() {
        return text;
    }

    @JSONField(name = "char")
    public void setText(String text) {
        this.text = text;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getIndict() {
        return indict;
    }

    public void setIndict(int indict) {
        this.indict = indict;
    }

    public int getBeginindex() {
        return beginindex;
    }

    public void setBeginindex(int beginindex) {
        this.beginindex = beginindex;
    }
}
