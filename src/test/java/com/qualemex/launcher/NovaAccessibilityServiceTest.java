/*
 * Checks that NovaAccessibilityService.getInstance() returns the running service only between
 * create and destroy, driving its lifecycle through a Robolectric ServiceController.
 */
package com.qualemex.launcher;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * The accessibility service that the status bar gestures reach through getInstance().
 */
@RunWith(RobolectricTestRunner.class)
public class NovaAccessibilityServiceTest {

    @Test
    public void instanceLivesFromCreateToDestroy() {
        final ServiceController<NovaAccessibilityService> controller =
                Robolectric.buildService(NovaAccessibilityService.class);
        // Building the controller does not create the service yet, so no instance may be set.
        assertNull(NovaAccessibilityService.getInstance());
        controller.create();
        assertSame(controller.get(), NovaAccessibilityService.getInstance());
        // Destroy must clear the instance again, so getInstance() does not hand out a destroyed
        // service.
        controller.destroy();
        assertNull(NovaAccessibilityService.getInstance());
    }
}
