/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai;

import java.util.Locale;

/**
 * The description of an operation: its resources ({"GlobalName", name}, ...), modes, number of
 * sources and parameter names, classes, defaults and valid values. When an operation is created,
 * the parameters the caller leaves out at the end are given their defaults, if they have one.
 */
public abstract class OperationDescriptorImpl implements OperationDescriptor {

    private final String[] paramNames;
    private final Object[] paramDefaults;

    /**
     * Only the parameter names and defaults are used: the project's descriptors check their own
     * sources and parameters.
     */
    public OperationDescriptorImpl(String[][] resources, String[] supportedModes, int numSources,
            String[] paramNames, Class[] paramClasses, Object[] paramDefaults, Object[] validParamValues) {
        // The other arguments are dropped; real JAI keeps them and checks sources and parameter
        // classes against them.
        this.paramNames = paramNames == null ? new String[0] : paramNames;
        this.paramDefaults = paramDefaults;
    }

    String[] paramNames() {
        return paramNames;
    }

    /** The index of the named parameter (case ignored), -1 if there is none. */
    int paramIndex(String name) {
        for (int i = 0; i < paramNames.length; i++) {
            if (paramNames[i].toLowerCase(Locale.ROOT).equals(name.toLowerCase(Locale.ROOT))) {
                return i;
            }
        }
        return -1;
    }

    /** The default of parameter i, or NO_PARAMETER_DEFAULT. */
    Object paramDefault(int i) {
        if (paramDefaults == null || i >= paramDefaults.length) {
            return NO_PARAMETER_DEFAULT;
        }
        return paramDefaults[i];
    }
}
