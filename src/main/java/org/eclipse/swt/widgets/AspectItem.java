package org.eclipse.swt.widgets;

import de.norrotor.lda.context.user.ui.Utils;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.eclipse.swt.graphics.Image;

@Aspect
public class AspectItem {

	// init
	private static Throwable ajc$initFailureCause;
	static {
		// If creating the instance throws, class initialization still completes; the cause is kept
		// for aspectOf.
		try {
			ajc$postClinit();
		} catch (Throwable ex) {
			ajc$initFailureCause = ex;
		}
	}

	public static AspectItem ajc$perSingletonInstance;

	/**
	 * Returns the singleton aspect instance.
	 * @return instance
	 */
	public static AspectItem aspectOf() {
		if (ajc$perSingletonInstance == null) {
			// A failed construction is reported here with its original cause.
			throw new NoAspectBoundException("org_eclipse_swt_widgets_AspectItem", ajc$initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	/**
	 * True if the singleton instance exists.
	 * @return bool
	 */
	public static boolean hasAspect() {
		if (ajc$perSingletonInstance != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Disposes the item's current image every time another image is set on the item.
	 *
	 * @param _item The item which sets the image
	 * @param _image The image to be set
	 */
	@Before(value = "(call(public void Item+.setImage(Image)) && target(_item) && args(_image))", argNames = "_item,_image")
	public void onSetImage(Item _item, Image _image) {
		// The previous image is disposed before it is replaced, so an item must own its image; an
		// image shared with other widgets would be disposed under them. The same image again is
		// kept.
		if (_item.getImage() != _image) {
			Utils.disposeQuietly(_item.getImage());
		}
	}

	/**
	 * Creates the singleton instance after class initialization.
	 */
	private static void ajc$postClinit() {
		ajc$perSingletonInstance = new AspectItem();
	}
}
