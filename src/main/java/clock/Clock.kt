package clock

import coroutines.CancellableWaiter
import coroutines.Job

class AwaiterQueue { val lock = Any(); val awaiters = ArrayList<CancellableWaiter>() }
class JobTracker { val lock = Any(); val jobs = HashSet<Job>() }
