/*
 * Splits an energy amount as evenly as possible across acceptor handlers and returns the total
 * they accepted.
 */
package cz.bravafen.energy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.neoforged.neoforge.energy.IEnergyStorage;

public final class EnergyDistribution {
	private EnergyDistribution() {
	}

	public static int sendToAcceptors(List<IEnergyStorage> handlers, int amountToSplit) {
		if (handlers.isEmpty() || amountToSplit <= 0) {
			return 0;
		}

		List<IEnergyStorage> active = new ArrayList<>(handlers);
		int sent = 0;
		int remaining = amountToSplit;
		while (remaining > 0 && !active.isEmpty()) {
			// Each pass gives every still-active handler an equal share, and the first handlers in
			// order take one extra unit each until the remainder is used up. Example: 10 over 3
			// handlers sends 4, 3 and 3. A handler that takes less than offered is dropped, and
			// the unsent energy is split again among the rest.
			int share = remaining / active.size();
			int remainder = remaining % active.size();
			if (share == 0 && remainder == 0) {
				break;
			}

			Iterator<IEnergyStorage> iterator = active.iterator();
			while (iterator.hasNext()) {
				IEnergyStorage handler = iterator.next();
				int toSend = share;
				if (remainder > 0) {
					toSend++;
					remainder--;
				}
				if (toSend <= 0) {
					continue;
				}

				int accepted = handler.receiveEnergy(toSend, false);
				sent += accepted;
				remaining -= accepted;
				if (accepted < toSend) {
					iterator.remove();
				}
			}
		}

		return sent;
	}
}
