/*
 * Holds a recognition result: two integer values and the list of detail entries.
 */
package drl.arch.voice.result;

import java.util.ArrayList;
import java.util.List;

/**
 * 识别结果的数据对象
 */
public class ResultData {
    private int useref;
    private int overall;
    /**
     * Starts as an empty list, so getDetails gives a usable list unless setDetails is given null.
     */
    private List<LanvaTiaDetails> details = new ArrayList<LanvaTiaDetails>();

    public int getUseref() {
        return useref;
    }

    public void setUseref(int useref) {
        this.useref = useref;
    }

    public int getOverall() {
        return overall;
    }

    public void setOverall(int overall) {
        this.overall = overall;
    }

    public List<LanvaTiaDetails> getDetails() {
        return details;
    }

    public void setDetails(List<LanvaTiaDetails> details) {
        this.details = details;
    }
}
