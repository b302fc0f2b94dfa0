// Stand-in for the Baidu map SDK's Symbol: keeps the line colour and width a graphic is drawn with.
package com.baidu.mapapi.map;

public class Symbol {

	private Color mLineColor;
	private int mLineWidth;

	public Symbol() {
	}

	public void setLineSymbol(Color color, int width) {
		mLineColor = color;
		mLineWidth = width;
	}

	/** An RGBA colour, each part 0-255. */
	public class Color {
		public int red;
		public int green;
		public int blue;
		public int alpha;
	}
}
