/*
 * Audio file formats a recording can take: AMR or AAC.
 */
package com.chat.kit.media.record;

/**
 * Format of a recorded audio file.
 */
public enum RecordType {
    AMR,
    AAC
}
