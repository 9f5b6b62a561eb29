package com.seltevex.hphstacks.animation;

/**
 * Mutable holder for a current and a previous expand value. Both start at 0.
 */
public class CmsListItemHeight {
	
	private int expand = 0;
	private int expand_prev = 0;
	
	/**
	 * @return the expand
	 */
	public int getExpand() {
		return expand;
	}
	
	/**
	 * @param expand the expand to set
	 */
	public void setExpand(int expand) {
		this.expand = expand;
	}
	
	/**
	 * @return the expand_prev
	 */
	public int getExpand_prev() {
		return expand_prev;
	}
	
	/**
	 * @param expand_prev the expand_prev to set
	 */
	public void setExpand_prev(int expand_prev) {
		this.expand_prev = expand_prev;
	}
	
}
