/*
 * Names six native image effects and, when the enum is first initialized, numbers them 0 to 5 and
 * then places the collage index, the rotate index and the total effect count in ImageEffects right
 * after them.
 */
package com.jalteria.slideshow;

import java.util.EnumSet;
import java.util.Iterator;

public enum EffectType {

	INVERT_NDK  ,
		GRAY_SCALE_NDK  ,
		SEPIA_NDK,
		SNOW_EFFECT_NDK, 
		VIGNETTE_NDK,
		TINT_BRIGHTNESS_NDK;


		int index;
		static int ordinalCounter = 0;
		public static int maxOrdinal;

		private void setIndex (int ord) {
			index = ordinalCounter;
		}

	static {
		ordinalCounter = 0;

		Iterator<EffectType> iter = EnumSet.allOf(EffectType.class).iterator();
		while (iter.hasNext()) {
			EffectType ef = iter.next();
			ef.setIndex(ordinalCounter);
			ordinalCounter++;
		}
		maxOrdinal = ordinalCounter-1;
		// With six constants, maxOrdinal is 5, so COLLAGE_MULTI becomes 6, ROTATE_MULTI becomes 7
		// and numberEffects becomes 8.
		ImageEffects.COLLAGE_MULTI = maxOrdinal+ 1;
		ImageEffects.ROTATE_MULTI = ImageEffects.COLLAGE_MULTI + 1;
		ImageEffects.numberEffects = ImageEffects.ROTATE_MULTI + 1;
	}
}
