/*
 * Picks a cooling level from 0 to 3 from RAM usage and CPU temperature, and stores a temperature
 * in Preferences as a side effect. calculateLevel chooses a path from the reset flag and the
 * stored preference state. adjustForRam compares current RAM usage with the last stored figure,
 * while checkCpuTemperature and readTemperatureLevel rely on a live CPU reading. That reading is
 * the largest of three sources, scaled to °C: the first thermal zone whose type names a known
 * sensor, thermal_zone0, and hwmon1.
 */
package code.jobs.task.cleaner

import android.os.StrictMode
import code.jobs.task.base.BaseTask
import code.jobs.task.base.MainThread
import code.utils.Preferences
import code.utils.tools.Tools
import java.io.BufferedReader
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.util.concurrent.Executor

class CalculateTemperatureCpuTask(mainThread: MainThread, executor: Executor) :
    BaseTask<Boolean, Int>(mainThread, executor) {

    private val tag: String = CalculateTemperatureCpuTask::class.java.simpleName

    override fun buildObservable(params: Boolean): Int = calculateLevel(params)

    fun calculateLevel(reset: Boolean): Int {
        Tools.logE(tag, "process()")
        // A reset takes the turbo path, which always returns 0 and stores either the live reading
        // or Tools.getTemperature(0).
        if (reset) {
            return readTemperatureLevel(true)
        } else if (Preferences.isCoolingStateEmpty()) {
            return checkCpuTemperature(false)
        } else if (Preferences.canRunCoolingCpu()) {
            // RAM usage is queried again for the argument, so the value passed may differ slightly
            // from the one tested here.
            if (Tools.getUsageRamMemoryInPercent() > 70) {
                return adjustForRam(true, Tools.getUsageRamMemoryInPercent())
            } else {
                return checkCpuTemperature(false)
            }
        } else if (!Preferences.hasTemperatureScore()) {
            // Only this branch passes false, so a RAM change inside the 10-point band returns the
            // stored score unchanged instead of level 2.
            if (Preferences.isTemperatureShownRecently()) {
                return adjustForRam(false, Tools.getUsageRamMemoryInPercent())
            } else {
                return checkCpuTemperature(false)
            }
        } else return 0
    }

    private fun adjustForRam(adjustableMemoryStatus: Boolean, ramUsage: Int): Int {
        // Example with last usage 50: 65 gives level 3, 35 gives level 1, and anything from 40 to
        // 60 inclusive falls through to the later branches.
        if (ramUsage > Preferences.getLastRamUsage() + 10) {//дельта 10% между использованием и базовым
            Preferences.setSavedTemperature(Tools.getTemperature(3))
            return 3
        } else if (ramUsage + 10 < Preferences.getLastRamUsage()) {//дельта 10% между использованием и базовым
            Preferences.setSavedTemperature(Tools.getTemperature(1))
            return 1
        } else if (!adjustableMemoryStatus) {
            return Preferences.getLastTemperatureScore()
        } else {
            Preferences.setSavedTemperature(Tools.getTemperature(2))
            return 2
        }
    }

    private fun checkCpuTemperature(adjustableMemoryStatus: Boolean): Int {
        if (Tools.getUsageRamMemoryInPercent() > 70) {
            Preferences.setSavedTemperature(Tools.getTemperature(2))
            return 2
        }
        return readTemperatureLevel(adjustableMemoryStatus)
    }

    private fun readTemperatureLevel(isTurboMode: Boolean): Int {
        var cpuTemp: Float = readCpuTemperature()
        if (isTurboMode) {
            // In turbo mode, a zero reading (no source available) or a reading of 45 °C or more
            // stores the Tools fallback instead of the reading.
            if (cpuTemp == 0.toFloat()) {
                Preferences.setSavedTemperature(Tools.getTemperature(0))
            } else if (cpuTemp >= 45) {
                Preferences.setSavedTemperature(Tools.getTemperature(0))
            } else {
                Preferences.setSavedTemperature(cpuTemp)
            }
            return 0
        } else if (cpuTemp >= 45 && cpuTemp != 0.toFloat()) {
            Preferences.setSavedTemperature(cpuTemp)
            return 2
        } else if (Preferences.getSavedTemperature() == 0.toFloat()) {
            Preferences.setSavedTemperature(Tools.getTemperature(0))
        }
        return 0
    }

    /**
     * Reads the highest value of the available CPU temperature sources
     *
     * @return the system's CPU temperature
     */
    private fun readCpuTemperature(): Float {
        val temp1 = findCpuThermalZoneTemp()
        val temp2 = readThermalZone0Temp()
        val temp3 = readHwmonTemp()
        // Raw readings are compared before conversion, and a missing source contributes 0;
        // readings of 45000, 0 and 0 give 45.0 °C.
        val temp = maxOf(temp1, temp2, temp3)
        return toCelsius(temp)
    }

    private fun isTemperatureSensor(text: String): Boolean {
        return text.contains("xo_therm_buf") ||
                text.contains("sensor_arm") ||
                text.contains("tsens_tz_sensor") ||
                text.contains("mtktcpu") ||
                text.contains("exynos-therm") ||
                text.contains("mtktscpu") ||
                text.contains("exynos") ||
                text.contains("cpu") ||
                text.contains("therm_zone")
    }

    /**
     * Runs the command, waits for it to exit and returns only the first line of its output; any
     * exception yields an empty string.
     */
    private fun runShellCommand(input: String): String {
        var process: Process? = null
        return try {
            process = Runtime.getRuntime().exec(input)
            process.waitFor()
            val inputStream: InputStream = process.inputStream
            BufferedReader(InputStreamReader(inputStream)).use { it.readLine() }
        } catch (ignored: Exception) {
            ""
        } finally {
            process?.destroy()
        }
    }

    /**
     * Walks thermal_zone0, thermal_zone1 and so on. It stops at the first zone whose type matches
     * a sensor name, or when a type read comes back empty. A non-numeric temp reads as 0.
     */
    private fun findCpuThermalZoneTemp(): Int {
        var source = ""
        var i = 0
        do {
            val text = runShellCommand("cat sys/class/thermal/thermal_zone$i/type")
            source += text + "\n "

            if (isTemperatureSensor(text)) {
                val cpuTemp = runShellCommand("cat sys/class/thermal/thermal_zone$i/temp")
                return cpuTemp.toIntOrNull() ?: 0
            }
            i++
        } while (text.isNotEmpty())
        return 0
    }

    private fun readThermalZone0Temp(): Int {
        val tempLine: String =
            readFirstLine("/sys/devices/virtual/thermal/thermal_zone0/temp", '\n')
                ?: return 0
        return tempLine.toLong().toInt()
    }

    private fun readHwmonTemp(): Int {
        val tempLine: String =
            readFirstLine("sys/class/hwmon/hwmon1/temp1_input", '\n') ?: return 0
        return tempLine.toLong().toInt()
    }

    /**
     * @return The first line till the first delimiter of a file
     * if something was successfully read,
     * otherwise {@code null}.
     */
    private val buffer: ByteArray = ByteArray(4096)

    /**
     * Does one read of at most 4096 bytes into the shared buffer field and returns the text before
     * the first delimiter byte; an empty file also yields null. Disk reads are allowed under
     * StrictMode for the call, and the previous policy is restored in finally, even on failure.
     * Example: "45000\n" returns "45000".
     */
    private fun readFirstLine(filePath: String, delimiter: Char): String? {
        val policyOld = StrictMode.allowThreadDiskReads()
        var `is`: FileInputStream? = null
        var result: String? = null
        try {
            `is` = FileInputStream(filePath)
            val len = `is`.read(buffer)
            `is`.close()
            if (len > 0) {
                var `i` = 0
                while (i < len && buffer[i] != delimiter.code.toByte()) i++
                result = String(buffer, 0, i)
            }
        } catch (ignored: FileNotFoundException) {
            return null
        } catch (ignored: IOException) {
            return null
        } finally {
            try {
                `is`?.close()
            } catch (ignore: IOException) {
                // Ignore close exception
            }
            StrictMode.setThreadPolicy(policyOld)
        }
        return result
    }

    /**
     * Converts a temperature read from the thermal sources into celsius.
     *
     * @param temperature temperature in 1/1000 °C or 1 °C increments
     * @return temperature in °C
     */
    private fun toCelsius(temperature: Int): Float {
        // Values above 1000 are treated as millidegrees: 45000 becomes 45.0, while 1000 itself
        // stays 1000.0.
        return if (temperature > 1000) temperature.toFloat() / 1000 else temperature.toFloat()
    }
}
