/*
 * Binds numeric notifier kinds to notifier instances. Each instance is created once with the enum
 * and shared by all lookups.
 */
package com.syratec.interaction.handlers;

import com.syratec.interaction.handlers.impl.action.notifier.OfferNotifier;
import com.syratec.interaction.handlers.impl.action.notifier.TimeoutNotifier;

public enum NotifierType {
    OFFER(1, new OfferNotifier()),
    TIMEOUT(2, new TimeoutNotifier());

    final int type;
    final IActionNotifier notifier;

    NotifierType(int type, IActionNotifier notifier) {
        this.type = type;
        this.notifier = notifier;
    }

    /**
     * Matches by type number rather than by constant and returns the first constant with that
     * number. Since the numbers here differ, this yields the argument's own notifier. A null
     * argument throws NullPointerException.
     */
    public static IActionNotifier byType(NotifierType notifierType) {
        for (NotifierType nType : NotifierType.values()) {
            if (nType.type == notifierType.type) {
                return nType.notifier;
            }
        }

        return null;
    }
}
