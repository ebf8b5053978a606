/*
 * Before each execution of BeamView.setBeamImage, this aspect disposes of the image the view
 * currently holds, so replacing a frame does not leave the previous SWT image allocated. One
 * instance is created when the class initializes. If that creation throws, the cause is kept and
 * aspectOf reports it instead of returning an instance.
 */
package de.norrotor.lda.context.user.ui.beam;

import de.norrotor.lda.context.user.ui.Utils;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.eclipse.swt.graphics.Image;

/**
 * Gibt das bisherige Bild einer {@link BeamView} frei, bevor ein neues gesetzt wird.
 * 
 */
@Aspect
public class AspectBeamView {

    private static Throwable ajc$initFailureCause;
    public static AspectBeamView ajc$perSingletonInstance;

    static {
        try {
            ajc$postClinit();
        } catch (Throwable e) {
            ajc$initFailureCause = e;
        }
    }

    /**
     * Runs before the setter body, so getBeamImage still returns the old image here, possibly
     * null, and that is what disposeQuietly receives.
     */
    @Before(value = "(execution(public void BeamView.setBeamImage(Image)) && target(_view))",
            argNames = "_view")
    public void onSetBeamImage(BeamView _view) {
        final Image beamImage = _view.getBeamImage();
        Utils.disposeQuietly(beamImage);
    }

    /**
     * Throws NoAspectBoundException with the stored initialization failure as its cause when the
     * singleton was never created.
     */
    public static AspectBeamView aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("de_norrotor_lda_context_user_ui_beam_AspectBeamView", ajc$initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    public static boolean hasAspect() {
        if (ajc$perSingletonInstance != null) {
            return true;
        }
        return false;
    }

    private static void ajc$postClinit() {
        ajc$perSingletonInstance = new AspectBeamView();
    }

}
