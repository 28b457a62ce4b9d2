/*
 * Supplies JavaBeans introspection metadata for a bean class that is looked up by name when this
 * class initializes. Only the bean descriptor and the icon carry content. The property, event and
 * method arrays stay null and both default indexes stay -1, so the introspector falls back to its
 * own reflection for those.
 */
package obnotia.administration.renderers;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.EventSetDescriptor;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

import javax.swing.ImageIcon;

public class EnvironmentBeanInfo extends SimpleBeanInfo {
    static java.lang.Class beanClassCache;

    /**
     * Resolved once through the shared static cache during class initialization; an unknown name
     * surfaces as NoClassDefFoundError from loadClass, so this class then fails to initialize.
     */
    private static final Class beanClass=(beanClassCache==null? (beanClassCache=loadClass(decode(""))) : beanClassCache);
    private static BeanDescriptor beanDescriptor = null;
    private static PropertyDescriptor[] propertyDescriptors = null;
    private static EventSetDescriptor[] eventSetDescriptors = null;
    private static MethodDescriptor[] methodDescriptors = null;
    /**
     * -1 here and in the next field tells introspection that no default property and no default
     * event is chosen.
     */
    private static int defaultPropertyIndex = -1;
    private static int defaultEventIndex = -1;

    /**
     * Builds a new descriptor on every call and overwrites the static beanDescriptor field with
     * it, so no caller gets an instance another caller already changed.
     */
    private static BeanDescriptor createBeanDescriptor() {
        beanDescriptor = new BeanDescriptor(beanClass);
        beanDescriptor.setDisplayName(decode(""));
        return beanDescriptor;
    }

    private static PropertyDescriptor[] getPropertyDescriptorsArray() {
        return propertyDescriptors;
    }

    private static EventSetDescriptor[] getEventSetDescriptorsArray() {
        return eventSetDescriptors;
    }

    private static MethodDescriptor[] getMethodDescriptorsArray() {
        return methodDescriptors;
    }

    public BeanDescriptor getBeanDescriptor() {
        return createBeanDescriptor();
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return getPropertyDescriptorsArray();
    }

    public EventSetDescriptor[] getEventSetDescriptors() {
        return getEventSetDescriptorsArray();
    }

    public MethodDescriptor[] getMethodDescriptors() {
        return getMethodDescriptorsArray();
    }

    public int getDefaultPropertyIndex() {
        return defaultPropertyIndex;
    }

    public int getDefaultEventIndex() {
        return defaultEventIndex;
    }

    /**
     * The same image is returned for every iconKind; any exception while locating or loading the
     * resource yields null, which means no icon.
     */
    public Image getIcon(int iconKind) {
        try {
            return new ImageIcon(this.getClass().getResource(decode(""))).getImage();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Wraps the checked ClassNotFoundException in an unchecked NoClassDefFoundError with the same
     * message, so it can run inside a static field initializer.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // Restores an encoded string literal: each char is XORed with a key chosen by its position modulo 5.
    private static String decode(String stringvalue)
    {
        char[] chars=stringvalue.toCharArray();
        int i=0;
        while (i<chars.length)
        {
            // The key cycles 31, 25, 1, 91, 81 by index; for example, index 7 gives 7%5=2, so that
            // char is XORed with 1. Because XOR undoes itself, applying the routine twice returns
            // the input.
            switch (i%5)
            {
                case 0:{chars[i]^=31;break;}
                case 1:{chars[i]^=25;break;}
                case 2:{chars[i]^=1;break;}
                case 3:{chars[i]^=91;break;}
                default:{chars[i]^=81;break;}
            }
            i++;
        }
        return new String(chars);
    }

}
