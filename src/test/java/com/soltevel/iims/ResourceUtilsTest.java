/*
 * Checks two ResourceUtils helpers: sameChars is expected true only for two equal non-null
 * strings, so two nulls, one null, a longer string or one changed letter all give false, and
 * readRawText is expected to give null, not throw, for a name with no raw resource.
 */
package com.soltevel.iims;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceUtilsTest {

	@Test
	public void sameCharsNeedsTwoEqualStrings() {
		assertTrue(ResourceUtils.sameChars("premium", "premium"));
		assertFalse(ResourceUtils.sameChars(null, null));
		assertFalse(ResourceUtils.sameChars("premium", null));
		assertFalse(ResourceUtils.sameChars("premium", "premium2"));
		assertFalse(ResourceUtils.sameChars("premium", "premiun"));
	}

	@Test
	public void readRawTextGivesNullForANameWithNoResource() {
		assertNull(ResourceUtils.readRawText(RuntimeEnvironment.getApplication(), "no_such_section"));
	}
}
