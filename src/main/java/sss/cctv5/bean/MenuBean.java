package sss.cctv5.bean;

/**
 * A side menu item: its title and icon drawable.
 */
public class MenuBean {
	private String name;
	private int icon;

	public MenuBean(String name, int icon) {
		this.name = name;
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public int getIcon() {
		return icon;
	}
}
