/*
 * Checks DownLoadTable right after start-up and account binding: with no one logged in it reads as
 * empty, and when two grades share the same order their units are still grouped by grade id.
 */
package org.prisavex.framework.dao.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralberen.FoundationSetup;
import com.ralberen.remote.entity.GradeItem;
import com.ralberen.remote.entity.UnitEntity;

import java.util.List;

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

        // Binds the table to the current account, which is none because no login has happened yet.
        DownLoadTable.updateAccount();

        assertTrue(DownLoadTable.getInstance().readGradeAsUnitList().isEmpty());
        // hasItem gives -1 when no matching row is found.
        assertEquals(-1, DownLoadTable.getInstance().hasItem("1", "unit", "a1", "m1"));
    }

    @Test
    public void eachGradeListsItsOwnUnitsWhenTwoGradesHaveTheSameOrder() throws Exception {
        FoundationSetup.install();
        DownLoadTable.updateAccount();
        DownLoadTable table = DownLoadTable.getInstance();
        // The two grades share the value 0 just before the last argument, which is the case the
        // test name describes; the last argument follows the unit order.
        table.save("Grade 3", "g3", "Unit 1", "m1", "Lesson 1", "a1", "url1", "file1", DownLoadTable.STATE_DOWNLOAD_OK, 0, 1);
        table.save("Grade 4", "g4", "Unit 1", "m2", "Lesson 1", "a2", "url2", "file2", DownLoadTable.STATE_DOWNLOAD_OK, 0, 1);
        // A second unit for g3, so that grade must list two materials in unit order.
        table.save("Grade 3", "g3", "Unit 2", "m3", "Lesson 1", "a3", "url3", "file3", DownLoadTable.STATE_DOWNLOAD_OK, 0, 2);

        List<GradeItem> grades = table.readGradeAsUnitList();
        assertEquals(2, grades.size());
        for (GradeItem grade : grades) {
            StringBuilder units = new StringBuilder();
            for (UnitEntity unit : grade.getUnit_list()) {
                units.append(unit.getMaterial_id());
            }
            // g3 lists m1 then m3 and g4 lists only m2, so grades with the same order are not
            // merged.
            assertEquals("g3".equals(grade.getGradeid()) ? "m1m3" : "m2", units.toString());
        }
    }
}
