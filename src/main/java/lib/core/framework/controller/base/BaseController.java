package lib.core.framework.controller.base;

/**
 * Base of the controllers a WHActivity holds (its logic apart from the views).
 */
public abstract class BaseController {
}
