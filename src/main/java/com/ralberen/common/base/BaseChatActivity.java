package com.ralberen.common.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the chat screens (an AppCompatActivity); TDialogFragment sets the title only on these.
 */
public abstract class BaseChatActivity extends AppCompatActivity {
}
