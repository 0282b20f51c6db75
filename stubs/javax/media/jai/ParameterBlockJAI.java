/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai;

import java.awt.image.renderable.ParameterBlock;

/**
 * A ParameterBlock for a named operation whose parameters can be set by name: it starts with the
 * operation's default parameters.
 */
public class ParameterBlockJAI extends ParameterBlock {

    private static final long serialVersionUID = 1L;

    private final transient OperationDescriptorImpl descriptor;

    public ParameterBlockJAI(String operationName) {
        descriptor = JAI.getDescriptor(operationName);
        if (descriptor != null) {
            String[] names = descriptor.paramNames();
            for (int i = 0; i < names.length; i++) {
                Object d = descriptor.paramDefault(i);
                add(d == OperationDescriptor.NO_PARAMETER_DEFAULT ? null : d);
            }
        }
    }

    /** Sets the parameter of that name (case ignored). */
    public ParameterBlockJAI setParameter(String paramName, Object obj) {
        int index = descriptor == null ? -1 : descriptor.paramIndex(paramName);
        if (index < 0) {
            throw new IllegalArgumentException("No parameter named " + paramName);
        }
        set(obj, index);
        return this;
    }
}
