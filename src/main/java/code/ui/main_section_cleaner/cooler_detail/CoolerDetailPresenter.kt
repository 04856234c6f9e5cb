/*
 * Runs the CPU temperature task for the cooling screen and records its outcome in Preferences
 * through one of two callbacks. onCoolingFinished later reads the shown temperature back from
 * Preferences instead of taking it from the task.
 */
package code.ui.main_section_cleaner.cooler_detail

import code.jobs.task.cleaner.CalculateTemperatureCpuTask
import code.ui.base.BasePresenter
import code.utils.Preferences
import code.utils.tools.Tools
import vom.cleanfm.R

class CoolerDetailPresenter (
        private val temperatureTask: CalculateTemperatureCpuTask)
    : BasePresenter<CoolerDetailContract.View>(),CoolerDetailContract.Presenter{

    private val tag: String = CoolerDetailPresenter::class.java.simpleName
    override fun getLogTag(): String = tag

    override fun destroy() {
        with(temperatureTask) {
            cancel()
        }
        super.destroy()
    }

    fun coolingCpuTemp() {
        // The first callback stores its argument as the temperature score. The second stores a
        // score of 0 and a temperature read through Tools.getTemperature(0). Both also save
        // current RAM usage and stamp the cooling time.
        temperatureTask.execute(true,
                {
                    Preferences.setLastRamUsage(Tools.getUsageRamMemoryInPercent())
                    Preferences.setLastTemperatureScore(it)

                    Preferences.setTimeLastSuccessCoolingCpu(System.currentTimeMillis())
                },
                {
                    Preferences.setLastRamUsage(Tools.getUsageRamMemoryInPercent())
                    Preferences.setLastShowingTemperatureCpu(Tools.getTemperature(0))
                    Preferences.setLastTemperatureScore(0)

                    Preferences.setTimeLastSuccessCoolingCpu(System.currentTimeMillis())
                })
    }

    fun onCoolingFinished() {
        view.showTemperature(Preferences.getLastShowingTemperatureCpu(), R.string.text_finish_cooling)
    }
}
