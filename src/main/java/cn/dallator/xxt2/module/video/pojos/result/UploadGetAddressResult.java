/*
 * Separate result type for the address request; it adds nothing to UploadVideoResult.
 */
package cn.dallator.xxt2.module.video.pojos.result;

public class UploadGetAddressResult extends UploadVideoResult {
}
