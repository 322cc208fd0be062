/*
 * Tags of the app's WorkManager jobs. The periodic campus login (CampusHelper.scheduleLoginWork)
 * carries CampusHelper.LOGIN_WORK_TAG; every other job of the app (widget refresh, notice poll,
 * one-off login retries and checks) does not.
 */
package util

import app.ui.CampusHelper

/** True for a job that is not the periodic campus login, judged by its tags. */
fun lacksLoginWorkTag(tags: Set<String>): Boolean = CampusHelper.LOGIN_WORK_TAG !in tags
