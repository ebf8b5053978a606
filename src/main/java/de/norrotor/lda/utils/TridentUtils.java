/*
 * Supplies a Trident property setter that assigns each animated value straight to a public field
 * of the target object through reflection. Any reflection failure is logged at fatal level and
 * swallowed, so the call returns with the field unchanged.
 */
package de.norrotor.lda.utils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.pushingpixels.trident.TimelinePropertyBuilder;

public final class TridentUtils {
    private static final Logger log = LogManager.getLogger(TridentUtils.class);

    public static TimelinePropertyBuilder.PropertySetter<Object> newPublicPropertySetter() {
        return new PublicPropertySetter();
    }

    private static class PublicPropertySetter implements TimelinePropertyBuilder.PropertySetter<Object> {
        public void set(Object _obj, String _fieldName, Object _value) {
            try {
                // getField finds only public fields, inherited ones included. A non-public or
                // misspelled name ends in NoSuchFieldException, and a value of the wrong type ends
                // in IllegalArgumentException.
                _obj.getClass().getField(_fieldName).set(_obj, _value);
            }
            catch (IllegalArgumentException _iae) {
                log.fatal("", _iae);
            }
            catch (SecurityException _se) {
                log.fatal("", _se);
            }
            catch (IllegalAccessException _iae) {
                log.fatal("", _iae);
            }
            catch (NoSuchFieldException _nsfe) {
                log.fatal("", _nsfe);
            }
        }
    }
}
