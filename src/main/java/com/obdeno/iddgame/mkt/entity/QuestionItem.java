/*
 * Serializable bean for one FAQ entry, with the question title and answer content as strings, plus
 * an Expand flag that starts false, so an answer is collapsed until set.
 */
package com.obdeno.iddgame.mkt.entity;

import java.io.Serializable;

/**
 * <li>常见问题项：问题、答案，以及答案是否展开
 */
@SuppressWarnings("serial")
public class QuestionItem implements Serializable {
	String Title;
	String Content;
	boolean Expand;

	public void setTitle(String attr) {
		Title = attr;
	}

	public String getTitle() {
		return Title;
	}

	public void setContent(String attr) {
		Content = attr;
	}

	public String getContent() {
		return Content;
	}

	public void setExpand(boolean attr) {
		Expand = attr;
	}

	public boolean getExpand() {
		return Expand;
	}
}
