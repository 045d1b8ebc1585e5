/*
 * Immutable event payload carrying an int code and an optional string; constructor arguments left
 * out default to 0 and null.
 */
package com.ralberen.res.event;

public class EventMessage {
    public final int code;
    public final String string;

    public EventMessage(){
        code = 0;
        string = null;
    }

    public EventMessage(int _code){
        code = _code;
        string = null;
    }

    public EventMessage(int _code, String _str){
        code = _code;
        string = _str;
    }

}
