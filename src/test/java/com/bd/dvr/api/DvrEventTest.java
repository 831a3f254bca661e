/*
 * Checks that DvrEvent.Action.get recovers SYNC_TIME both from its own code and from the code
 * getActionStep makes for its BEGIN step.
 */
package com.bd.dvr.api;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DvrEventTest {

    @Test
    public void syncTimeCodeMapsBackToItsAction() {
        DvrEvent.Action sync = DvrEvent.Action.SYNC_TIME;
        assertEquals(sync, DvrEvent.Action.get(sync.value));
        assertEquals(sync, DvrEvent.Action.get(DvrEvent.getActionStep(sync, DvrEvent.Step.BEGIN)));
    }
}
