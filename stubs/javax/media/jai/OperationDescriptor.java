/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai;

/** The description of an operation: its name, sources and parameters. */
public interface OperationDescriptor {

    /** The default of a parameter that has none: the caller must give it. */
    Object NO_PARAMETER_DEFAULT = NoParameterDefault.INSTANCE;

    /** The type of {@link #NO_PARAMETER_DEFAULT}. */
    final class NoParameterDefault {
        static final NoParameterDefault INSTANCE = new NoParameterDefault();

        private NoParameterDefault() {
        }

        @Override
        public String toString() {
            return "NO_PARAMETER_DEFAULT";
        }
    }
}
