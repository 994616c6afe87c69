/*
 * Chooses which texture layout a Button uses, gear image or menu image.
 */
package com.torrabex.realenginesim.render;

public enum ButtonImageType {
	BTN_IMAGE_TYPE_NORMAL,
	BTN_IMAGE_TYPE_MENU
	}
