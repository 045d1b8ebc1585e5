package org.prisavex.framework.dao.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralberen.FoundationSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The audio download table is bound to the account at start-up, before anyone has logged in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FoundationSetup.App.class)
public class DownLoadTableTest {

    @Test
    public void beforeTheFirstLoginTheListsAreEmpty() throws Exception {
        FoundationSetup.install();

        DownLoadTable.updateAccount();

        assertTrue(DownLoadTable.getInstance().readGradeAsUnitList().isEmpty());
        assertEquals(-1, DownLoadTable.getInstance().hasItem("1", "unit", "a1", "m1"));
    }
}
