package com.cydavik.polaris.data.db.event;

/**
 * Stand-in for the host's event constants: parameter keys, and the event names the plug-in
 * raises, each with its own config id.
 */
public class EventConstants {
	public enum ParamKey {
		proxyIndex
	}

	public enum Name {
		inletOverVoltageCritical(101),
		inletOverVoltageCriticalClear(102),
		inletUnderVoltageCritical(103),
		inletOverCurrentCritical(201),
		inletOverCurrentCriticalClear(202),
		inletUnderCurrentCritical(203),
		envOverTemperatureCritical(301),
		envOverTemperatureCriticalClear(302),
		envUnderTemperatureCritical(303),
		envOverHumidityCritical(401),
		envOverHumidityCriticalClear(402),
		envUnderHumidityCritical(403);

		private final int configId;

		Name(int configId) {
			this.configId = configId;
		}

		public int getConfigId() {
			return configId;
		}
	}
}
