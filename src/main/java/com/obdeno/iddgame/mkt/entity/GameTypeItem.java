/*
 * Type entry that adds the number of games in the category, kept as the text it was given.
 */
package com.obdeno.iddgame.mkt.entity;

/**
 * <li>游戏分类项：分类（TypeId、Name、Icon）加上分类下的游戏数
 * 
 */
@SuppressWarnings("serial")
public class GameTypeItem extends TypeItem {
	String GameCount;

	public void setGameCount(String attr) {
		GameCount = attr;
	}
	public String getGameCount() {
		return GameCount;
	}
}
