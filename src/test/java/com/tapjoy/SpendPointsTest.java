/*
 * Checks that SpendPointsTask debits the service balance when it covers the amount. When it does
 * not, the task leaves the balance alone and hands the failure message to the static spend
 * listener.
 */
package com.tapjoy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SpendPointsTest extends StoreTest {
	/**
	 * The last message the spend listener reported; it stays null while spends succeed.
	 */
	String[] failure = new String[1];

	boolean spend(int points) throws Exception {
		SpendPointsTask task = new SpendPointsTask();
		task.owner = PurchaseHandler.getInstance(goods);
		task.owner.tapPoints = points;
		return task.execute().get();
	}

	@Test
	public void spendsFromTheBalanceOrReportsTheFailure() throws Exception {
		PurchaseHandler.spendPointsListener = error -> failure[0] = error;
		service.setBalance(50);
		assertTrue(spend(30));
		assertEquals(20, service.balance());
		assertNull(failure[0]);
		// 50 - 30 leaves 20, so a second 30-point spend is refused and the balance stays at 20.
		assertFalse(spend(30));
		assertEquals("Failed to spend points.", failure[0]);
		assertEquals(20, service.balance());
	}
}
