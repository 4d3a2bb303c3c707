package com.galnovex.approval.menu;

/**
 * 菜单项：id（1 任务 2 单据 3 查询 4 设置 5 找人）、排序号、名称、是否显示、图标。
 * 按排序号比较，Collections.sort 后即为显示顺序。
 */
public class Menu implements Comparable<Menu> {

	private int id;
	private int order;
	private String name;
	private boolean flag;
	private int image;

	public Menu(int id, int order, String name, boolean flag, int image) {
		this.id = id;
		this.order = order;
		this.name = name;
		this.flag = flag;
		this.image = image;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean getFlag() {
		return flag;
	}

	public int getImage() {
		return image;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	/**
	 * 排序号加上 off（负数为前移）
	 */
	public void setOrderOff(int off) {
		this.order += off;
	}

	@Override
	public int compareTo(Menu another) {
		return order < another.order ? -1 : (order == another.order ? 0 : 1);
	}
}
