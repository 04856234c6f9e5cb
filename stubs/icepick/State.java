// Replaces icepick.State (the Icepick library), which no registry here serves.
// A small stand-in written for this build: marks a field whose value Icepick.saveInstanceState
// writes into the Bundle and Icepick.restoreInstanceState reads back. Kept at run time, since this
// replacement finds the fields by reflection instead of by generated code.
package icepick;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface State {
}
