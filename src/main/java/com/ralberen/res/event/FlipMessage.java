/*
 * Message holding a fixed index and a mutable courseMessage object.
 */
package com.ralberen.res.event;

public class FlipMessage {
    public final int  index;
    public Object courseMessage;


    public FlipMessage(int _index){
        index = _index;
    }


}
