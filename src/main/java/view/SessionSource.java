/*
 * Single-method interface supplying a PhoneAuthFragment.Mode through getSession.
 */
package view;

import com.garratro.billet.commonlib.PhoneAuthFragment;

public interface SessionSource {
    PhoneAuthFragment.Mode getSession();
}
