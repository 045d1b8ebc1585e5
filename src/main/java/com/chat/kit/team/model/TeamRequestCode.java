/*
 * Three integer request codes, each a distinct single bit: 4, 8 and 16.
 */
package com.chat.kit.team.model;

public interface TeamRequestCode {


    int REQUEST_TEAM_MEMBER = 0x08;
    int REQUEST_CODE = 0x04;
    int REQUEST_TEAM_AIT_MEMBER = 0x10;

}
