/*
 * Checks how MultiStatus combines severity, using a fresh empty instance for each test. An empty
 * one is OK and OK to proceed. One ERROR child makes isOK false despite an OK sibling, whether
 * that child is direct or inside a nested MultiStatus.
 */
package ca.ralvivio.ofys.status;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class MultiStatusTest {

	MultiStatus status;
	@Before
	public void setUp() throws Exception {
		this.status = new MultiStatus();
	}

	@After
	public void tearDown() throws Exception {
		this.status = null;
	}

	@Test
	public void testIsOK() {
		Assert.assertTrue(this.status.isOK());
	}


	@Test
	public void testIsOkToProceed() {
		Assert.assertTrue(this.status.isOkToProceed());
	}

	@Test
	public void testIsOKWithChildren() {
		this.status.add(new Status(IStatus.Severity.OK));
		this.status.add(new Status(IStatus.Severity.ERROR));
		Assert.assertTrue(!this.status.isOK());
	}

	@Test
	public void testIsOKWithChildrenDeep2() {
		this.status.add(new Status(IStatus.Severity.OK));
		MultiStatus child = new MultiStatus();
		child.add(new Status(IStatus.Severity.ERROR));
		this.status.add(child);
		// Passes because the parent's isOK asks the nested child, which in turn checks its own
		// children.
		Assert.assertTrue(!this.status.isOK());
	}
}
