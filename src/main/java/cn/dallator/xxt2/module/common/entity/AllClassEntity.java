/*
 * Plain data holder for one item's image path, title, time and name, with public download state,
 * progress and length fields that both constructors leave at zero.
 */
package cn.dallator.xxt2.module.common.entity;

public class AllClassEntity {
	public String imgPath;
	public String title;
	public String time;
	public String name;
	public int downState;
	public long progress;
	public long length;

	public AllClassEntity() {
		super();
	}

	public AllClassEntity(String imgPath, String title, String time, String name) {
		super();
		this.imgPath = imgPath;
		this.title = title;
		this.time = time;
		this.name = name;
	}

	@Override
	public String toString() {
		// Omits downState, progress and length.
		return "AllClassEntity [imgPath=" + imgPath + ", title=" + title
				+ ", time=" + time + ", name=" + name + "]";
	}

}
