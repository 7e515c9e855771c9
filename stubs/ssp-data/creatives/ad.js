document.body.setAttribute('data-ad', 'loaded');
