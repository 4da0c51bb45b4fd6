/*
 * Two purchase modes, permission or economy, carrying no data or methods.
 */
package com.selnebex.alonsotags.enums;

public enum PurchaseType {
	
	PERMISSION,
	ECONOMY
	
}
