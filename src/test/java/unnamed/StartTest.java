package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class StartTest {

	@Test
	void boots() throws Exception {
		Game.toTitle();
		assertNotNull(World.actors);
	}
}
