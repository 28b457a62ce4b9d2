/*
 * Opens a classpath resource as an InputStream inside AccessController.doPrivileged. The name is
 * resolved against a class that is looked up by name once and kept in the static cachedClass.
 * openResource wraps the name in a new action, and run loads and caches the class on first use,
 * then delegates to Class.getResourceAsStream, which returns null when the resource is missing.
 */
package obnotia.administration.renderers;

import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;

class ResourceStreamAction implements PrivilegedAction {
    private String resourceName;
    /**
     * Shared by all instances; filled on the first run with the flag clear and reused afterwards.
     */
    static Class cachedClass;

    ResourceStreamAction(String resourceName) {
        this.resourceName = resourceName;
    }

    public Object run() {
        boolean stopped = RenderFlags.stop;

        Class cls = cachedClass;

        if ((stopped) ? false : (cls == null)) {
            cls = loadClass(decrypt(""));
            cachedClass = cls;
        } else {
            cls = cachedClass;
        }

        // A relative resourceName resolves against that class's package, while a leading slash
        // makes it relative to the classpath root.
        return cls.getResourceAsStream(resourceName);
    }

    public static InputStream openResource(String name) {
        return (InputStream) AccessController.doPrivileged(new ResourceStreamAction(name));
    }

    /**
     * Rethrows a missing class as NoClassDefFoundError, an unchecked Error, so run needs no throws
     * clause.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

    private static String decrypt(String str) {
        char[] chars = str.toCharArray();
        int     total = chars.length;
        int     offset = 0;
        boolean checkEnd = true;
        while (true) {
            if (checkEnd) {
                if (offset >= total) {
                    return new String(chars);
                }
                checkEnd = false;
                continue;
            }
            char c = chars[offset];
            switch (offset % 5) {
                case 0:
                    c ^= '.';
                    break;
                case 1:
                    c ^= '=';
                    break;
                case 2:
                    c ^= 'Z';
                    break;
                case 3:
                    c ^= 'b';
                    break;
                default:
                    c ^= '`';
                    break;
            }
            chars[offset++] = c;
            if (total != 0) {
                checkEnd = true;
            }
        }
    }
}
