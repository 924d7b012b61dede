package org.dradeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.brivonix.IModule;
import org.constants.FrameworkErrorCode;
import org.exception.MException;
import org.junit.Test;

/**
 * CommandCenter reaches the modules that modules.properties declares; the test class path adds
 * org.dradeza.CommandCenterTest$IEchoModule there.
 */
public class CommandCenterTest {

	public interface IEchoModule extends IModule {
		String echo(String text) throws MException;
	}

	public static class EchoModuleImpl implements IEchoModule {
		@Override
		public String echo(String text) throws MException {
			if (text.isEmpty()) {
				throw new MException(42, "nothing to echo");
			}
			return text + text;
		}
	}

	@Test
	public void executeCommandDispatchesToTheModuleAndPassesItsException() throws Exception {
		CommandCenter cc = CommandCenter.getInstance();
		assertEquals("abab", cc.executeCommand("/app/IEchoModule/echo", "ab"));
		try {
			cc.executeCommand("/app/IEchoModule/echo", "");
			fail();
		} catch (MException e) {
			assertEquals(42, e.getCode());
		}
		try {
			cc.executeCommand("/app/IEchoModule/nothing", "x");
			fail();
		} catch (MException e) {
			assertEquals(FrameworkErrorCode.CC_COMMAND_NOT_FOUND.getCode(), e.getCode());
		}
		try {
			cc.executeCommand("/app/IEchoModule", "x");
			fail();
		} catch (MException e) {
			assertEquals(FrameworkErrorCode.CC_COMMAND_URI_IS_MALFORMED.getCode(), e.getCode());
		}
	}

	@Test
	public void sendCommandHandsTheResultToItsListeners() throws Exception {
		final CommandResult[] results = new CommandResult[2];
		final CountDownLatch done = new CountDownLatch(2);
		Command ok = Command.create("/app/IEchoModule/echo", "x");
		ok.addOnCommandResultListener(r -> { results[0] = r; done.countDown(); });
		Command bad = Command.create("/app/IEchoModule/echo", "");
		bad.addOnCommandResultListener(r -> { results[1] = r; done.countDown(); });
		CommandCenter.getInstance().sendCommand(ok);
		CommandCenter.getInstance().sendCommand(bad);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertEquals(CommandResult.ResultType.Success, results[0].getResultType());
		assertEquals("xx", results[0].getResult());
		assertEquals(CommandResult.ResultType.Failed, results[1].getResultType());
		assertEquals(42, results[1].getError().getCode());
	}
}
