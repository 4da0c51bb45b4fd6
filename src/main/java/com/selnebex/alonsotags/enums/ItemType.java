/*
 * Two item kinds, CUSTOM_HEAD and ITEMSTACK, with no data or methods.
 */
package com.selnebex.alonsotags.enums;

public enum ItemType {
	
	CUSTOM_HEAD,
	ITEMSTACK,
	
}
