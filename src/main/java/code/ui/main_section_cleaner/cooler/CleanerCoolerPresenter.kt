/*
 * Reads the CPU temperature through a task and stores it, with RAM usage and a timestamp, in
 * Preferences. startCooling only reads back what is stored, so it shows fresh values only after a
 * load has succeeded.
 */
package code.ui.main_section_cleaner.cooler

import code.jobs.task.cleaner.CalculateTemperatureCpuTask
import code.ui.base.BasePresenter
import code.utils.Preferences
import code.utils.tools.Tools

import io.reactivex.functions.Consumer

import vom.cleanfm.R

class CleanerCoolerPresenter(temperatureCpuTask: CalculateTemperatureCpuTask) : BasePresenter<CleanerCoolerContract.View>(), CleanerCoolerContract.Presenter {

    private val cpuTemperatureTask = temperatureCpuTask

    private val tag = CleanerCoolerPresenter::class.java.simpleName

    override fun getLogTag(): String = tag

    override fun destroy() {
        cpuTemperatureTask.cancel()
        super.destroy()
    }

    override fun load() {
        // The result goes to Preferences only; the view learns of it only through a later
        // startCooling.
        cpuTemperatureTask.execute(false, Consumer({
            Preferences.setLastRamUsage(Tools.getUsageRamMemoryInPercent())
            Preferences.setLastTemperatureScore(it)
            Preferences.setLastTimeShowingTemperatureCpu(System.currentTimeMillis())
        }), Consumer {
            // errors are ignored
        })
    }

    override fun startCooling() {
        // A stored score selects the high text with the button visible; otherwise the normal text
        // is shown with the button hidden.
        if (Preferences.hasTemperatureScore()) {
            view.showCoolingResult(Preferences.getLastShowingTemperatureCpu(), R.string.text_thermal_high)
        } else {
            view.showTemperature(Preferences.getLastShowingTemperatureCpu(), R.string.text_thermal_normal)
        }
    }

}
