/*
 * Gives subclasses a PropertyChangeSupport whose event source is the subclass instance. It adds
 * methods to add or remove listeners, either for every property or for one named property.
 * Subclass setters fire events through the protected support field.
 */
package de.norrotor.lda.domain;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

public abstract class JavaBean implements Serializable {
    private static final long serialVersionUID = -2812551344851386497L;

    protected final PropertyChangeSupport support;

    public JavaBean() {
        super();
        // Set in the base constructor, so the support already exists while subclass field
        // initializers and constructors run.
        support = new PropertyChangeSupport(this);
    }

    public void addPropertyChangeListener(PropertyChangeListener _listener) {
        support.addPropertyChangeListener(_listener);
    }

    public void addPropertyChangeListener(String _propertyName, PropertyChangeListener _listener) {
        support.addPropertyChangeListener(_propertyName, _listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener _listener) {
        support.removePropertyChangeListener(_listener);
    }

    public void removePropertyChangeListener(String _propertyName, PropertyChangeListener _listener) {
        support.removePropertyChangeListener(_propertyName, _listener);
    }
}
