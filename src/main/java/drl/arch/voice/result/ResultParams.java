package drl.arch.voice.result;

/**
 * 属于评测信息的对象
 */
public class ResultParams {
}
