/*
 * Saves AdvertModel records through LitePal and checks the location lookups in AdvertUtils.
 * searchFirstAdvertByLocation returns the first saved record for a location, or null if there is
 * none. searchAdvertByLocation returns only that location's records, and an empty list if there
 * are none.
 */
package com.dorbefen.fh_advertlibrary.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.dorbefen.fh_advertlibrary.network.bean.AdvertModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdvertUtilsTest {

    /**
     * Builds an unsaved model; the tests decide when, and in which order, models are saved.
     */
    static AdvertModel advert(String location, int type) {
        AdvertModel model = new AdvertModel();
        model.setAdvert_location(location);
        model.setAdvert_type(type);
        return model;
    }

    @Before
    public void setUp() {
        // LitePal must be initialized before saveAll and the queries run.
        LitePal.initialize(ApplicationProvider.getApplicationContext());
    }

    @Test
    public void choosesTheFirstStoredAdvertOfTheLocation() {
        // The two "open" records differ only in type, so getting type 9 back proves the first one
        // saved was returned.
        LitePal.saveAll(Arrays.asList(advert("apptab", 0), advert("open", 9), advert("open", 0)));

        AdvertModel open = AdvertUtils.searchFirstAdvertByLocation("open");
        assertEquals("open", open.getAdvert_location());
        assertEquals(9, open.getAdvert_type());

        List<AdvertModel> tabs = AdvertUtils.searchAdvertByLocation("apptab");
        assertEquals(1, tabs.size());
        assertEquals(0, tabs.get(0).getAdvert_type());
    }

    @Test
    public void noStoredAdvertForTheLocationGivesNull() {
        LitePal.saveAll(Arrays.asList(advert("apptab", 0)));

        assertNull(AdvertUtils.searchFirstAdvertByLocation("quitmulti"));
        // An empty list, not null, when nothing matches.
        assertTrue(AdvertUtils.searchAdvertByLocation("quitmulti").isEmpty());
    }
}
