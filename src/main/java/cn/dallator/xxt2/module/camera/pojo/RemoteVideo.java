/*
 * Plain record describing one remote recording; all four public fields start as empty strings, so
 * they are not null until reassigned.
 */
package cn.dallator.xxt2.module.camera.pojo;

public class RemoteVideo {
    public String remoteChannel = "";//设备频道
    public String remoteDate= "";    //录像日期
    public String remoteDisk= "";    //磁盘名称
    public String remoteKind= "";    //录像类型
}
