/*
 * Separate result type for the file length request; it adds nothing to UploadVideoResult.
 */
package cn.dallator.xxt2.module.video.pojos.result;

public class UploadGetFileLengthResult extends UploadVideoResult {
}
