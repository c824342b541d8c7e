// Stand-in for FML 1.7.10's @SideOnly: marks client-only code (kept here, where both sides run in one process).
package cpw.mods.fml.relauncher;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface SideOnly {
    Side value();
}
