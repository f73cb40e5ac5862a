/*
 * Pairs an empty Presenter-derived interface with view callbacks that show a bonus, its user or an
 * error.
 */
package com.sollenex.android.community.profile;

import com.sollenex.android.community.model.Bonus;
import com.sollenex.android.community.model.User;
import com.sollenex.temp.classes.Presenter;

public interface BonusCallbacks {

    interface BonusBaseCallback extends Presenter {

    }

    interface BonusCallback {

        void showError(Throwable throwable);

        void showUser(User user);

        void showBonus(Bonus bonus);

        /**
         * Same as showBonus but also hands the receiver a boolean subscribe flag.
         */
        void showBonusWithFlag(Bonus bonus, boolean subscribe);
    }

}
